package com.ixlera.sdk.event.model.interaction;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

import java.util.HashMap;

/**
 * Event for the application start, sent to its own endpoint
 */
public final class AppStartedEvent extends Event {

  /**
   * The event's params, under the name the application-started tracker adds to them by.
   */
  public final transient HashMap<String, Object> params = eventParams;

  /**
   * @param label  event label
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public AppStartedEvent(final String label, final TrackerParams params) {
    super("application-started", label, params);
  }
}
