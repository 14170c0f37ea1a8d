/*
 * Builds a Retrofit for a given ApiConfig; RetrofitFactory implements it.
 */
package com.ixlera.sdk.core.net.client;

import com.ixlera.sdk.core.api.ApiConfig;

import retrofit2.Retrofit;

public interface RetrofitProvider {

  Retrofit createRetrofit(ApiConfig apiConfig);

}
