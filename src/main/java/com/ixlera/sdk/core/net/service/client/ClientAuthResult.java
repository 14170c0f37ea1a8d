/*
 * Mutable holder that the login chains fill one step at a time, first the raw public-key body,
 * then the token; each setter returns this.
 */
package com.ixlera.sdk.core.net.service.client;

public class ClientAuthResult {

  private String token;
  private String rawBody;

  public ClientAuthResult setToken(String token) {
    this.token = token;
    return this;
  }

  public ClientAuthResult setRawBody(String rawBody) {
    this.rawBody = rawBody;
    return this;
  }

  public String getToken() {
    return token;
  }

  public String getRawBody() {
    return rawBody;
  }
}
