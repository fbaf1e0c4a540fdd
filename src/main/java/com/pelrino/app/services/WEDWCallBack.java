/*
 * Receives Retrofit callbacks, turns the raw response body into a String and hands it to one
 * OnPostExecute listener. Success and failure are handled the same way, and the listener gets null
 * when there is no body. On success, and only when at least one save flag is set, it first scans
 * the headers for session cookies and the ETag. It stores them both in static fields of MyActivity
 * and in the "cookieManager" SharedPreferences, which needs a non-null Context. Because this
 * happens before the listener is called, code the listener starts can already read the new values.
 */
package com.pelrino.app.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelrino.app.ConnectionManager.OnPostExecute;
import com.pelrino.app.MyActivity;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The typed model Retrofit passes to success is ignored, so listeners always get the raw body text
 * and must parse it themselves.
 */
public class WEDWCallBack<T> implements Callback<T> {

    private OnPostExecute onPostExecute;
    private Context context;
    /**
     * All three flags start false: initializers run in order, so saveAccountETAG copies
     * saveCookies and saveBasketETAG copies saveAccountETAG while both are still false.
     */
    private Boolean saveCookies = false;
    private Boolean saveAccountETAG = saveCookies;
    private Boolean saveBasketETAG = saveAccountETAG;

    public WEDWCallBack() {}

    public WEDWCallBack(OnPostExecute onPostExecute) {
        this.onPostExecute = onPostExecute;
    }

    public WEDWCallBack(OnPostExecute onPostExecute, Context context) {
        this.onPostExecute = onPostExecute;
        this.context = context;
    }

    /**
     * The flags arrive as cookies, basket ETag, account ETag, which differs from the field order,
     * so swapping the last two arguments changes which preference key receives the ETag. A null
     * flag fails with a NullPointerException when it is unboxed in success.
     */
    public WEDWCallBack(OnPostExecute onPostExecute, Context context, Boolean saveCookies, Boolean saveBasketetag, Boolean saveAccountEtag) {
        this(onPostExecute, context);
        this.saveCookies = saveCookies;
        this.saveBasketETAG = saveBasketetag;
        this.saveAccountETAG = saveAccountEtag;
    }

    @Override
    public void success(T model, Response response) {
        Log.d("RETROFIT_REQUEST", response.getUrl());
        String str = null;
        if(response != null && response.getBody() != null) {
            // The body is cast to TypedByteArray, so a body of any other TypedInput type throws
            // ClassCastException here. The bytes are decoded with the platform default charset.
            TypedByteArray byteArr = (TypedByteArray) response.getBody();
            str = new String(byteArr.getBytes());

            // Headers are saved only on success and before the listener runs; failure responses
            // never change stored cookies or ETags.
            if(saveCookies || saveAccountETAG || saveBasketETAG)
            saveCookies(response.getHeaders());
            if (onPostExecute != null) {
                onPostExecute.onPostExecute(str);
            }
        }else if (onPostExecute != null)
            onPostExecute.onPostExecute(null);
    }

    @Override
    public void failure(RetrofitError error) {
        Log.d("RETROFIT_REQUEST_FAIL", error.getUrl() + " , Message :" + error.getMessage());
        String str = null;
        // An error body, such as a JSON error message, reaches the same listener method as a
        // success body, so the listener can only tell them apart by their content.
        if(error != null && error.getResponse() != null && error.getResponse().getBody() != null) {
            TypedByteArray byteArr = (TypedByteArray) error.getResponse().getBody();
            str = new String(byteArr.getBytes());
            if (onPostExecute != null) {
                onPostExecute.onPostExecute(str);
            }
        }else if (onPostExecute != null)
            onPostExecute.onPostExecute( null);
    }

    /**
     * Without a Context nothing is read or stored. Each matching Set-Cookie value keeps only its
     * first ';'-separated part (name=value), and the parts are joined: "dwsid=abc; path=/"
     * followed by "dwanonymous_x=1; Secure" gives "dwsid=abc;dwanonymous_x=1;".
     */
    private void saveCookies(List<Header> headers) {
        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("cookieManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            String rawCookie = "";
            String etag = "";
            for (Header header : headers) {
                // Header names are compared ignoring case because HTTP header names are
                // case-insensitive.
                if (header.getName().equalsIgnoreCase("set-cookie")) {
                    if (header.getValue().contains("dwsecuretoken") || header.getValue().contains("dwsid") || header.getValue().contains("dwanonymous")) {
                        Log.d("COOKIE_SECURE", header.getName());
                        if(!header.getValue().isEmpty()) {
                            String[] cookes = header.getValue().split(";");
                            if (cookes.length > 0)
                                rawCookie = rawCookie + cookes[0] + ";";
                        }
                    }
                }
                // If several ETag headers arrive the last one wins, and that single value is used
                // for both the basket and the account ETag.
                if(header.getName().equalsIgnoreCase("ETag"))
                    etag = header.getValue();

            }


            if (saveCookies) {
                // An empty cookie string writes nothing, so the previously stored cookie stays in
                // place.
                if (rawCookie.length() < 1) {
                    Log.d("WEDW_HEADER", "Secure token & sid returned empty!");
                } else {
                    Log.d("COOKIE_SECRETVALUE", "Session cookie saved");
                    MyActivity.Cookie = rawCookie;
                    spe.putString("Set-Cookie", rawCookie);
                }
            }

            if(saveBasketETAG){
                if(!etag.isEmpty()) {
                    MyActivity.BasketETag = etag;
                    spe.putString("BasketETag", etag);
                }else
                    Log.d("WEDW_HEADER","Basket ETAG returned empty");
            }

            if(saveAccountETAG){
                if(!etag.isEmpty()) {
                    MyActivity.AccountETag = etag;
                    spe.putString("AccountETag", etag);
                }else
                    Log.d("WEDW_HEADER","Basket ETAG returned empty");
            }

            // commit writes synchronously, so the values are stored before success goes on to call
            // the listener.
            spe.commit();
        }
    }
}
