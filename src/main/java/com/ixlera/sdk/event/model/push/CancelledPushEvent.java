package com.ixlera.sdk.event.model.push;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

/**
 * Event for cancelling push notification
 */
public class CancelledPushEvent extends Event {

  /**
   * CancelledPushEvent constructor
   *
   * @param label push notification id
   */
  public CancelledPushEvent(final String label) {
    // Passes null params, so the event carries only its type "cancelled-push" and the label.
    this(label, null);
  }

  /**
   * CancelledPushEvent constructor
   *
   * @param label push notification id
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public CancelledPushEvent(final String label, final TrackerParams params) {
    // The label is expected to be the push notification id. The event type cannot be changed by
    // callers.
    super("cancelled-push", label, params);
  }
}
