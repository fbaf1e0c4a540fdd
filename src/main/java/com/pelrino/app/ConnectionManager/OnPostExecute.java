package com.pelrino.app.ConnectionManager;

/**
 * Receives the raw response body of a request (JSON, or XML for PostNL), or null when there is none.
 */
public interface OnPostExecute {
    void onPostExecute(String result);
}
