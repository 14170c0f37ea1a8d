/*
 * Retrofit declaration that fetches the server time as a ServerTimeResponse when the Observable is
 * subscribed.
 */
package com.ixlera.sdk.core.net.api;

import com.ixlera.sdk.core.net.model.response.ServerTimeResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface ServerTimeApi {
    @GET("v4/server/time")
    Observable<ServerTimeResponse> getServerTime();
}
