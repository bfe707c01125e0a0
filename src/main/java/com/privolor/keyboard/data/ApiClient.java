/*
 * Builds Retrofit service proxies whose calls return RxJava 2 types and whose JSON bodies are
 * parsed with Gson.
 */
package com.privolor.keyboard.data;

import com.privolor.keyboard.theme.utils.AppConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /** A Retrofit service on AppConfig.geoApiBaseUrl, read at each call. */
    public static <T> T create(Class<T> api) {
        // Nothing is cached: each call builds a fresh Retrofit, so two calls give two separate
        // service objects.
        return new Retrofit.Builder()
                .baseUrl(AppConfig.geoApiBaseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }
}
