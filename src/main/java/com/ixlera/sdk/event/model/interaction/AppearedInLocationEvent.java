package com.ixlera.sdk.event.model.interaction;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

/**
 * Event for geofencing location
 */
public final class AppearedInLocationEvent extends Event {

  /**
   * Constructor
   *
   * @param label event label
   * @param latitude location latitude
   * @param longitude location longitude
   */
  public AppearedInLocationEvent(final String label, final double latitude, final double longitude) {
    // Passes null params, so eventParams holds only the two coordinates. The event type is always
    // "appeared-in-location".
    this(label, latitude, longitude, null);
  }

  /**
   * Constructor
   *
   * @param label event label
   * @param latitude location latitude
   * @param longitude location longitude
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public AppearedInLocationEvent(final String label, final double latitude, final double longitude, final TrackerParams params) {
    super("appeared-in-location", label, params);

    // A caller key named "lat" or "lon" throws IllegalArgumentException, so params cannot replace
    // the coordinates.
    for (final AppearedInLocationEvent.Params key : AppearedInLocationEvent.Params.values()) {
      if (eventParams.containsKey(key.getKeyName())) {
        throw new IllegalArgumentException("Param key: " + key + " is reserved for this type of event. Please choose different key name.");
      }
    }
    // Coordinates are stored exactly as passed. There is no range check, so values beyond ±90 or
    // ±180, or NaN, go through unchanged.
    this.eventParams.put(AppearedInLocationEvent.Params.LAT.getKeyName(), latitude);
    this.eventParams.put(AppearedInLocationEvent.Params.LON.getKeyName(), longitude);
  }

  private enum Params {
    LAT("lat"),
    LON("lon");

    private final String keyName;

    private Params(final String keyName) {
      this.keyName = keyName;
    }

    public String getKeyName() {
      return this.keyName;
    }
  }
}
