package com.pelrino.app.ConnectionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the parsed response of a download, or null when it failed.
 */
public interface DownloaderCallback {
    void onLoaded(JSONObject json) throws JSONException;
}
