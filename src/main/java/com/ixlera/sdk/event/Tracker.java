package com.ixlera.sdk.event;

import android.app.Application;

/**
 * Sends events to the backend: each one is queued and the queue is POSTed once no new event has
 * come for the tracker settings' auto flush timeout.
 */
public class Tracker {

    private static EventDispatcher dispatcher;

    /**
     * Called once, by the SDK's build. Starts the auto tracking (when the settings enable it) and the
     * application-started event.
     */
    public static void init(String appId, Application application) {
        dispatcher = new EventDispatcher();
        new AutoTracker(application);
        new ApplicationStartedTracker();
    }

    public static void send(Event event) {
        dispatcher.dispatchEvent(event);
    }

    /**
     * Sets the identifier the host knows the client by, sent with every later event.
     */
    public static void setCustomIdentifier(String customIdentifier) {
        dispatcher.saveCustomIdentifier(customIdentifier);
    }
}
