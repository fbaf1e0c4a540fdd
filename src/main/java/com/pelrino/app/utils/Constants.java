package com.pelrino.app.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Constants {

    /**
     * Converts a size in dp to pixels for the given resources' display metrics.
     */
    public static float dpToPx(Resources res, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
