package com.ixlera.sdk.core.events;

import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide notifier that passes the reason a client session ended to every registered
 * listener.
 */
public class SessionEndNotifier implements EventSource {
    private static volatile SessionEndNotifier instance;
    private static List<EventListener> listeners;

    public static String reasonKey = "REASON";

    /**
     * Returns an instance of {@link SessionEndNotifier}
     */
    public static SessionEndNotifier getInstance() {
        if (instance == null) {
            synchronized (SessionEndNotifier.class) {
                if (instance == null) {
                    // The list is made before the instance is published, so whoever sees the
                    // instance adds to this list, and it is never replaced.
                    listeners = new ArrayList<>();
                    instance = new SessionEndNotifier();
                }
            }
        };
        return instance;
    }

    /**
     * {@link SessionEndNotifier} constructor
     */
    private SessionEndNotifier() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Adds {@link EventListener} as a listener
     * @param listener {@link EventListener} to be notified about client session end
     */
    public void addListener(EventListener listener) {
        // Adding a listener that is already present (by equals) is ignored, so each one hears each
        // notification once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Notify about client session end
     */
    public void notifyListeners(ClientSessionEndReason clientSessionEndReason) {
        // Listeners run on the caller's thread. Each gets its own map, so changes one listener
        // makes to its map are not seen by the next.
        for (EventListener eventListener : listeners) {
            HashMap<String, Object> data = new HashMap<>();
            data.put(reasonKey, clientSessionEndReason);
            eventListener.onEvent(this, data);
        }
    }
}
