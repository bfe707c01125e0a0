/*
 * Retrofit endpoint: GET "json" relative to the base URL, with the key sent as a query parameter.
 */
package com.privolor.keyboard.data;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeoLocationApi {

    @GET("json")
    Observable<GeoLocationResponse> getLocation(@Query("key") String apiKey);
}
