/*
 * Declares two asynchronous Retrofit GETs that send a token query parameter to validate or
 * register a customer.
 */
package com.pelrino.app.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FacebookRelatedService {
    @GET("/Login-NativeAppValidateFBCustomer")
    void ValidateFBCustomer(@Query("token") String token, Callback<Object> cb);

    @GET("/Login-NativeAppFBRegistration")
    void RegisterWithFB(@Query("token") String token, Callback<Object> cb);

}
