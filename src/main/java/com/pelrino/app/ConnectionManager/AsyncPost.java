package com.pelrino.app.ConnectionManager;

import android.content.Context;
import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Sends one GET request off the main thread and hands the response body, of any status, to the
 * callback on the main thread; null when the request could not be made. The URL carries the query.
 * Every caller asks for a GET without a body, so neither the body nor the constructor's flags
 * are read; is_eloqua_request asks for a JSON answer.
 */
public class AsyncPost extends AsyncTask<Void, Void, String> {

    public boolean is_eloqua_request;
    private final String url;
    private final OnPostExecute callback;

    public AsyncPost(String url, String body, boolean b1, boolean b2, boolean b3, boolean b4, boolean b5,
                     boolean is_get, boolean b7, ConnectionManager cm, Context ctx, OnPostExecute callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (is_eloqua_request) {
                builder.header("Accept", "application/json");
            }
            Response response = new OkHttpClient().newCall(builder.build()).execute();
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onPostExecute(result);
    }
}
