/*
 * Gson target for the "serverTime" JSON value, parsed into a Date by the reading Gson's date
 * rules; null when the field is absent.
 */
package com.ixlera.sdk.core.net.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ServerTimeResponse {

  @SerializedName("serverTime")
  protected Date serverTime;

  public Date getServerTime() {
    return serverTime;
  }
}
