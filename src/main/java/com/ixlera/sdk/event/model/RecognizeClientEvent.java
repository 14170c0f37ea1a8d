package com.ixlera.sdk.event.model;

import com.ixlera.sdk.event.Event;

import java.util.HashMap;

/**
 * Event telling the backend who the anonymous client is.
 */
public class RecognizeClientEvent extends Event {

  /**
   * @param params the identifiers that recognize the client ("customIdentify", "email")
   */
  public RecognizeClientEvent(final HashMap<String, Object> params) {
    super("recognized-client", "RecognizeClient", null);
    this.eventParams.putAll(params);
  }
}
