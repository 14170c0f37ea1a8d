package com.ixlera.sdk.event.model.interaction;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

/**
 * Event for auto tracking
 */
public final class AutoTrackingEvent extends Event {

  public enum AutoTrackerEventViewActionType {
    ViewTrackerEventViewActionTypeInteraction,
    ViewTrackerEventViewActionTypeVisited
  }

  /**
   * Event for auto tracking
   *
   * @param eventType type of the event
   * @param action event action name, may be null
   * @param label screen name
   * @param additionalParams optional instance of {@link TrackerParams} that can include additional static parameters
   */
  private AutoTrackingEvent(final String eventType, final String action, final String label, final TrackerParams additionalParams) {
    // Uses the superclass constructor that takes a separate action name, which may be null.
    super(eventType, action, label, additionalParams);
  }

  /**
   * The interaction type gives type "custom" with action "screen.interaction". Any other type,
   * including null, gives "visited-screen" with a null action. Neither case checks reserved keys.
   */
  public static AutoTrackingEvent create(final AutoTrackerEventViewActionType type, final String label, final TrackerParams additionalParams) {
    final String eventType = type == AutoTrackerEventViewActionType.ViewTrackerEventViewActionTypeInteraction ? "custom" : "visited-screen";
    final String action = type == AutoTrackerEventViewActionType.ViewTrackerEventViewActionTypeInteraction ? "screen.interaction" : null;

    return new AutoTrackingEvent(eventType, action, label, additionalParams);
  }

}
