package com.ixlera.sdk.event.model.session;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

/**
 * Event for a client logging in to the host application
 */
public class LoggedInEvent extends Event {

  /**
   * @param label  event label
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public LoggedInEvent(final String label, final TrackerParams params) {
    super("logged-in", label, params);
  }
}
