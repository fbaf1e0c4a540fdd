/*
 * Declares two asynchronous Retrofit calls: one lists stores for a country code, and the other
 * posts a body to look up store stock.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface StoreService {
    @GET("/Stores")
    void loadStoreList(@Query("country_code") String country_code, Callback<Object> cb);

    @POST("/Stores/stock")
    void productStoreLocator(@Body Map<String,Object> body, Callback<Object> cb);
}
