/*
 * Declares Retrofit endpoints for a customer's account: a PATCH that edits the profile and a GET
 * that reads saved addresses, both asynchronous through a Callback.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface AccountService {

    /**
     * Sends query parameters, the session cookie, the If-Match value, the bearer token and a map
     * body together, with {customerID} filled from the first argument.
     */
    @PATCH("/customers/{customerID}")
    void editProfile(@Path("customerID") String customerID, @QueryMap Map<String,String> params, @Header("Cookie") String SessionCookie, @Header("If-Match") String Eetag, @Header("Authorization") String BearerToken, @Body Map<String, Object> body, Callback<Object> cb);

    @GET("/account/this/addresses")
    void getAddresses(@Header("Cookie") String SessionCookie, @Header("If-Match") String SessionEtag, Callback<Object> cb);

}
