package com.ixlera.sdk.core.events;

/**
 * EventSource interface is implemented by notifiers that deliver events to registered {@link EventListener}s
 */
public interface EventSource {
}
