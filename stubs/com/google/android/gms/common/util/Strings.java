// Stand-in for Google Play services' com.google.android.gms.common.util.Strings (only the member
// the app calls).
package com.google.android.gms.common.util;

public class Strings {

    private Strings() {
    }

    /**
     * True for null, "" and strings of whitespace only.
     */
    public static boolean isEmptyOrWhitespace(String string) {
        return string == null || string.trim().isEmpty();
    }
}
