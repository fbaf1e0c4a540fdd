/*
 * Declares asynchronous Retrofit POSTs for user tokens, profile updates, settings, favourites and
 * inbox notifications. Each call sends its input only as a map body, with no headers or query
 * parameters.
 */
package com.pelrino.app.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface UserService {

    /**
     * getToken takes a Map<String,Object> body, while the other calls take maps with String
     * values.
     */
    @POST("/Users")
    void getToken(@Body Map<String,Object> body, Callback<Object> cb);

    @POST("/Users/update")
    void updateUser(@Body Map<String, String> body, Callback<Object> cb);

    @POST("/Users/settings")
    void getSettings(@Body Map<String, String> body, Callback<Object> cb);

    @POST("/Users/show_favourites")
    void getFavourites(@Body Map<String, String> body, Callback<Object> cb);

    @POST("/Users/set_favourite")
    void setFavourite(@Body Map<String, String> body, Callback<Object> cb);

    @POST("/Users/delete_favourite")
    void deleteFavourite(@Body Map<String, String> body, Callback<Object> cb);

    //Inbox

    @POST("/PushNotification/show_notifications")
    void getInboxItems(@Body Map<String, String> body, Callback<Object> cb);

    @POST("/PushNotification/remove_all")
    void removeInbox(@Body Map<String, String> body, Callback<Object> cb);
}
