package com.ixlera.sdk.event.model;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

/**
 * Event of the type "custom", named by its action.
 */
public class CustomEvent extends Event {

  /**
   * CustomEvent constructor
   *
   * @param action event action name, e.g. "Screen.Click"
   * @param label  event label
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public CustomEvent(final String action, final String label, final TrackerParams params) {
    super("custom", action, label, params);
  }
}
