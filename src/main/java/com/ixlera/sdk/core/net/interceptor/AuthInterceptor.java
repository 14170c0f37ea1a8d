/*
 * Adds authentication and fixed API headers to each outgoing request and acts on session-ending
 * status codes. After the response arrives, a 401 clears the token and tells session-end
 * listeners, and a 410 does the same and then starts a new session under a fresh UUID.
 */
package com.ixlera.sdk.core.net.interceptor;

import com.ixlera.sdk.client.session.SessionManager;
import com.ixlera.sdk.core.events.SessionEndNotifier;
import com.ixlera.sdk.core.common.id.IdGenerator;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;
import com.ixlera.sdk.core.types.model.Token;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

  /**
   * The API version and app id are captured once at construction; the token is read from
   * sessionManager on every request.
   */
  private final SessionManager sessionManager;
  private final String apiVersion;
  private final String appId;

  public AuthInterceptor(SessionManager sessionManager, String apiVersion, String appId) {
    this.sessionManager = sessionManager;
    this.apiVersion = apiVersion;
    this.appId = appId;
  }

  private void endSession() {
    SessionEndNotifier.getInstance().notifyListeners(ClientSessionEndReason.CLIENT_REJECTED);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    // The response is returned unchanged in every case, so callers still receive the 401 or 410
    // after the session handling here.
    final Response response = chain.proceed(addHeaders(chain.request()));
    if (response != null && response.code() == 401) {
      sessionManager.clearToken();
      endSession();
    }
    if (response != null && response.code() == 410) {
      sessionManager.clearToken();
      endSession();
      // Runs after clearToken and the listener notification, so the new session starts only once
      // the old one has been reported as ended.
      final String uuid = IdGenerator.generateUuid();
      sessionManager.initialize(uuid);
    }
    return response;
  }

  private Request addHeaders(Request request) throws UnsupportedEncodingException {
    final Request.Builder builder = request.newBuilder();
    final Token token = sessionManager.getToken();

    // With no token or raw JWT, this adds no Authorization header, and any Authorization header
    // already on the request stays as it is.
    if (token != null) {
      String rawJwt = token.getRawJwt();
      if (rawJwt != null) {
        builder.header("Authorization", "Bearer " + rawJwt);
      }
    }

    // header() replaces any earlier value of the same name, so these values win over ones set on
    // the request before it got here.
    return builder
        .header("Api-Version", apiVersion)
        .header("Application-Id", URLEncoder.encode(appId, "UTF-8"))
        .header("User-Agent", "Acme Android SDK 3.8.8")
        .header("Accept", "application/json")
        .header("Content-Type", "application/json")
        .header("Connection", "close")
        .build();

  }

}
