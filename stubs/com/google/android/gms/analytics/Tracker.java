// Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker). Nothing is sent
// anywhere: every hit is recorded in the tracker, and tests read them through getSentHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<String, String>();
    private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        if (trackingId != null) {
            params.put("&tid", trackingId);
        }
    }

    /**
     * The screen name ("&cd") that goes with every later hit.
     */
    public synchronized void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    /**
     * Records the hit: the tracker's parameters, overridden by the hit's own.
     */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        sentHits.add(sent);
    }

    /**
     * The hits sent so far, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
    }
}
