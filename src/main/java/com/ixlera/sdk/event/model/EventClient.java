package com.ixlera.sdk.event.model;

import java.util.HashMap;

/**
 * The client an event comes from, as the event's "client" object.
 */
public class EventClient {

  private final String customId;

  private EventClient(final String customId) {
    this.customId = customId;
  }

  /**
   * @param customId the client's custom identifier, may be null
   */
  public static EventClient from(final String customId) {
    return new EventClient(customId);
  }

  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> client = new HashMap<>();
    client.put("customId", customId);
    return client;
  }
}
