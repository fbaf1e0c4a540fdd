/*
 * Declares two asynchronous Retrofit calls for coupons: a POST with a map body and a GET by coupon
 * number.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PriceEngineService {

    @POST("/getcoupons")
    void getCoupons(@Body Map<String, String> body, Callback<Object> cb);

    @GET("/getcoupons/{couponNumber}")
    void getCoupons2(@Path("couponNumber") String couponNumber, Callback<Object> cb);

}
