/*
 * Declares one asynchronous Retrofit GET for receipts.
 */
package com.pelrino.app.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface OrderReceiptService {

    /**
     * encodeValue = false puts each value into the query string without percent-encoding, so
     * callers must pass values that are already encoded.
     */
    @GET("/gatewaylight/receipts")
    void getReceipts(@Query(value = "username", encodeValue = false) String username,
                     @Query(value = "password", encodeValue = false) String password,
                     @Query(value = "hashcode", encodeValue = false) String hashcode,
                     @Query(value = "customerid", encodeValue = false) String customerid, Callback<Object> cb);

}
