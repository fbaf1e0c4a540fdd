/*
 * Declares one asynchronous Retrofit GET that lists all channels.
 */
package com.pelrino.app.services;

import retrofit.Callback;
import retrofit.http.GET;

public interface ChannelsService {
    @GET("/Channels/listall")
    void getChannels(Callback<Object> cb);
}
