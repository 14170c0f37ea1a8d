/*
 * Adds a Mobile-Info header to each request: a semicolon-separated string of platform name, API
 * level, build incremental, release, model, manufacturer and SDK version, built once per
 * interceptor instance from android.os.Build.
 */
package com.ixlera.sdk.core.net.interceptor;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MobileInfoInterceptor implements Interceptor {

  private final String mobileInfo;

  {
    mobileInfo = "android" +
        ";" + Build.VERSION.SDK_INT +
        ";" + Build.VERSION.INCREMENTAL +
        ";" + Build.VERSION.RELEASE +
        ";" + Build.MODEL +
        ";" + Build.MANUFACTURER +
        ";" + "3.8.8";
  }

  private Request addMobileInfo(Request request) {
    return request.newBuilder().header("Mobile-Info", mobileInfo).build();
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    return chain.proceed(addMobileInfo(chain.request()));
  }

}
