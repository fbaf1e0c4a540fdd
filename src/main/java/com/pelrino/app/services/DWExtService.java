/*
 * Declares asynchronous Retrofit endpoints for order cancellation, cart recalculation, the
 * loved-items list and password change. Each call authenticates with a session cookie instead of a
 * bearer token, and the order, cart and password calls also send If-Match.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface DWExtService {

    @POST("/order/cancel")
    void cancelOrder(@Header("Cookie") String sessionCookie, @Header("If-Match") String etag, @Body Map<String, Object> body, Callback<Object> cb);

    @GET("/cart/recalculate")
    void recalculateCart(@Header("Cookie") String sessionCookie, @Header("If-Match") String etag, Callback<Object> cb);

    @GET("/loveditems")
    void getWishList(@Header("Cookie") String sessionCookie, Callback<Object> cb);

    @POST("/loveditems/product")
    void addWish(@Header("Cookie") String sessionCookie, @Body Map<String,String> body, Callback<Object> cb);

    /**
     * The item to remove is named by the productID and colorID query parameters, not by a body.
     */
    @DELETE("/loveditems/product/delete")
    void deleteWish(@Header("Cookie") String sessionCookie, @Query("productID") String productID, @Query("colorID") String colorID, Callback<Object> cb);

    @POST("/account/changepassword")
    void changePassword(@Header("Cookie") String sessionCookie, @Header("If-Match") String etag, @Body Map<String,String> body, Callback<Object> cb);

}
