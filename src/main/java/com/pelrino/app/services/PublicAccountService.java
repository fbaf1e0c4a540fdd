/*
 * Declares Retrofit calls to the customer auth and registration endpoints. The four auth methods
 * differ only in being synchronous or asynchronous and in whether they send an Authorization
 * header, a Cookie or neither.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface PublicAccountService {
    /**
     * Synchronous overload that DWInterceptor uses to get a fresh token from the response's
     * Authorization header.
     */
    @POST("/customers/auth")
    Response JWT(@Header("Authorization") String Etag, @Body Map<String,String> body);

    @POST("/customers/auth")
    void JWT(@Header("Authorization") String Etag, @Body Map<String, String> body, Callback<Object> cb);


    @POST("/customers/auth")
    void getJWTWithSession(@Header("Cookie") String Etag, @Body Map<String, String> body, Callback<Object> cb);


    @POST("/customers/auth")
    void getJWT(@Body Map<String, String> body, Callback<Object> cb);

    @POST("/customers")
    void Register(@Header("Authorization") String Etag, @Body Map<String,Object> body, Callback<Object> cb);

}
