package com.ixlera.sdk.event.model.push;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

/**
 * Event for viewing push notification
 */
public class ViewedPushEvent extends Event {

  /**
   * ViewedPushEvent constructor
   *
   * @param label push notification id
   */
  public ViewedPushEvent(final String label) {
    // Passes null params, so the event carries only its type "viewed-push" and the label.
    this(label, null);
  }

  /**
   * ViewedPushEvent constructor
   *
   * @param label push notification id
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public ViewedPushEvent(final String label, final TrackerParams params) {
    // The label is expected to be the push notification id. The event type cannot be changed by
    // callers.
    super("viewed-push", label, params);
  }
}
