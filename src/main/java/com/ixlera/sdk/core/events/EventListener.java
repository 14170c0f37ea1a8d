package com.ixlera.sdk.core.events;

import java.util.HashMap;

/**
 * EventListener interface should be implemented by clients to receive events from an {@link EventSource}
 */
public interface EventListener {
    /**
     * @param eventSource the source of the event
     * @param data object containing data
     */
    void onEvent(EventSource eventSource, HashMap<String, Object> data);
}
