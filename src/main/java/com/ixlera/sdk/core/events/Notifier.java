package com.ixlera.sdk.core.events;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the process-wide notifiers that listeners tell apart by their class. Each listener is
 * kept once and is told on the caller's thread, with its own copy of the data.
 */
public abstract class Notifier implements EventSource {

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param listener {@link EventListener} to be notified; one already present (by equals) is
     *                 not added again
     */
    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyListeners(HashMap<String, Object> data) {
        for (EventListener listener : listeners) {
            listener.onEvent(this, new HashMap<>(data));
        }
    }
}
