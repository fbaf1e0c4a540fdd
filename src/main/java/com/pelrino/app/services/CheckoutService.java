/*
 * Declares Retrofit endpoints for the basket and checkout flow: creating, reading, editing and
 * deleting a basket and its items, setting customer, address, shipping and payment details, and
 * submitting it. Every method except createBasket sends the bearer token, the basket id in the
 * path and the basket ETag as If-Match, so callers must keep those values current. Methods taking
 * a Callback run asynchronously. The two that return Response run on the calling thread, which is
 * how DWInterceptor calls createBasket and syncCart while it is handling a request.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CheckoutService {
    /**
     * Synchronous overload that returns the raw Response, so the caller reads the ETag header and
     * the basket_id body field itself, as DWInterceptor.parseSuccess does.
     */
    @POST("/baskets")
    Response createBasket(@Header("Authorization") String BearerToken, @Body Map<String,String> params);

    @POST("/baskets")
    void createBasket(@Header("Authorization") String BearerToken, @Body Map<String,String> params, Callback<Object> cb);

    /**
     * DWInterceptor takes the ETag of this call's response as the new If-Match value for later
     * basket calls.
     */
    @GET("/baskets/{id}")
    void syncCart(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, Callback<Object> cb);

    @GET("/baskets/{id}")
    Response syncCart(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID);

    @POST("/baskets/{id}/items")
    void addToBasket(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String,Object> body, Callback<Object> cb);

    /**
     * Retrofit fills {sku} from itemID, so the item is addressed by that value.
     */
    @DELETE("/baskets/{id}/items/{sku}")
    void deleteFromBasket(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Path("sku") String itemID, Callback<Object> cb);

    @DELETE("/baskets/{id}")
    void deleteBasket(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, Callback<Object> cb);

    /**
     * The parameter named sku fills the {item_id} path segment.
     */
    @PATCH("/baskets/{id}/items/{item_id}")
    void editBasket(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Path("item_id") String sku, @Body Map<String, Object> body, Callback<Object> cb);

    /**
     * Goes out as a POST with a fixed header that names PUT as the method override. The billing
     * address, shipping method and shipping address setters use the same pattern.
     */
    @POST("/baskets/{id}/customer")
    @Headers("x-dw-http-method-override: PUT")
    void setCustomerInfo(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String, String> mapBody, Callback<Object> cb);

    @POST("/baskets/{id}/billing_address")
    @Headers("x-dw-http-method-override: PUT")
    void setBillingAddress(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String, String> mapBody, Callback<Object> cb);

    @POST("/baskets/{id}/shipments/me/shipping_method")
    @Headers("x-dw-http-method-override: PUT")
    void setShippingMethod(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String, String> mapBody, Callback<Object> cb);

    @GET("/baskets/{id}/shipments/me/shipping_methods")
    void shippingMethods(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, Callback<Object> cb);

    @POST("/baskets/{id}/shipments/me/shipping_address")
    @Headers("x-dw-http-method-override: PUT")
    void setShippingAddress(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String, String> mapBody, Callback<Object> cb);

    /**
     * Unlike the address and shipping setters, this POST carries no method-override header.
     */
    @POST("/baskets/{id}/payment_instruments")
    void setPaymentMethod(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String, String> mapBody, Callback<Object> cb);

    @POST("/baskets/{id}/submit")
    void submitCart(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body String body, Callback<Object> cb);

    /**
     * patchBasket and deleteCouponsFromBasket send the same PATCH to the same path, so only the
     * body the caller builds decides the change.
     */
    @PATCH("/baskets/{id}")
    void patchBasket(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String, Object> MAP, Callback<Object> cb);

    @PATCH("/baskets/{id}")
    void deleteCouponsFromBasket(@Header("Authorization") String BearerToken, @Header("If-Match") String Etag, @Path("id") String BasketID, @Body Map<String, Object> Map, Callback<Object> cb);
}
