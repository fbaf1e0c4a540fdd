/*
 * Declares asynchronous Retrofit calls for the catalogue: categories, style lists and searches,
 * lookups by SKU, product id or EAN, stock up and down, and lanes.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface StylesService {
    @GET("/Categories")
    void getCategories(@Query("locale") String locale, @Query("id") String id, Callback<Object> cb);

    /**
     * This overload sends the same GET with no locale or id query parameters.
     */
    @GET("/Categories")
    void getCategories(Callback<Object> cb);

    @POST("/Styles")
    void loadStyles(@Query("locale") String locale, @Query("id") String id, @Body Map<String,Object> body, Callback<Object> cb);

    @GET("/Styles/sku/")
    void getSKU(@Query("sku") String sku, @Query("locale") String locale, Callback<Object> cb);


    @GET("/Styles/product")
    void getSKUwLang(@Query("id") String pid, @Query("lang") String lang, Callback<Object> cb);


    @GET("/Styles/ean")
    void sendBarcode(@Query("ean") String ean, @Query("locale") String locale, Callback<Object> cb);


    @POST("/Styles/list")
    void getStyles(@Body Map<String,Object> body, Callback<Object> cb);

    /**
     * page is sent as a String query parameter, so callers format the page number themselves.
     */
    @GET("/Styles/search")
    void searchStyles(@Query("q") String query, @Query("locale_id") String locale, @Query("page") String page, Callback<Object> cb);

    /**
     * The stock calls take a map with Integer values, unlike the String or Object maps used
     * elsewhere.
     */
    @POST("/Styles/stock_up")
    void stockUp(@Body Map<String,Integer> body, Callback<Object> cb);

    @POST("/Styles/stock_down")
    void stockDown(@Body Map<String,Integer> body, Callback<Object> cb);

    @GET("/Inspired/")
    void getLane(@Query("locale_id") String locale, @Query("lane") String lane, Callback<Object> cb);
}
