package com.ixlera.sdk.event.model.push;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

/**
 * Event for clicking push notification
 */
public class ClickedPushEvent extends Event {

  /**
   * ClickedPushEvent constructor
   *
   * @param label push notification id
   */
  public ClickedPushEvent(final String label) {
    // Passes null params, so the event carries only its type "clicked-push" and the label.
    this(label, null);
  }

  /**
   * ClickedPushEvent constructor
   *
   * @param label push notification id
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public ClickedPushEvent(final String label, final TrackerParams params) {
    // The label is expected to be the push notification id. The event type cannot be changed by
    // callers.
    super("clicked-push", label, params);
  }
}
