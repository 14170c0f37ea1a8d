/*
 * Gson target for the "token" JSON field; null when the field is absent.
 */
package com.ixlera.sdk.core.net.model.response;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

  @SerializedName("token")
  private String token;

  public String getToken() {
    return token;
  }
}
