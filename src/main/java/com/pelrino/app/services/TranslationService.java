/*
 * Declares one asynchronous Retrofit GET that loads translations for a locale.
 */
package com.pelrino.app.services;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface TranslationService {
    @GET("/Translations")
    void getTranslations(@Query("locale") String locale, Callback<Object> cb);
}
