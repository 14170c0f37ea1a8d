/*
 * Gives each service subclass a Retrofit-generated implementation of its API interface, built from
 * the given config through the shared factory.
 */
package com.ixlera.sdk.core.net.service;

import com.ixlera.sdk.core.api.ApiConfig;
import com.ixlera.sdk.core.net.client.RetrofitFactory;

import retrofit2.Retrofit;

public class BaseService<T> {

  protected T api;

  protected BaseService(ApiConfig apiConfig, Class<T> apiClass) {

    // Each service instance gets its own Retrofit and OkHttpClient.
    final Retrofit retrofit = RetrofitFactory.getInstance().createRetrofit(apiConfig);

    api = retrofit.create(apiClass);
  }
}
