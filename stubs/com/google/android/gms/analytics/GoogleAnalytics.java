// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics, Play services
// analytics), which is not served here. It hands out trackers that keep the hits sent to them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * One instance per process, whatever the context.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A new tracker for the given property id.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * A new tracker for a tracker configuration resource (an R.xml id); the stand-in does not read it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(null);
    }
}
