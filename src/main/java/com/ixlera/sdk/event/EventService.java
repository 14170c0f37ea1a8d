/*
 * Holds tracked events in a static queue until flush drains it. Application-started events go out
 * one request each, and all other events go together in one batch request, with every request
 * subscribed on the io scheduler. enqueue and the draining loop both lock on the class, so an
 * event added during a flush lands in this drain or in the next one.
 */
package com.ixlera.sdk.event;

import android.content.Context;

import com.ixlera.sdk.core.utils.DebugUtils;
import com.ixlera.sdk.event.model.interaction.AppStartedEvent;
import com.ixlera.sdk.event.net.service.EventRequests;
import com.ixlera.sdk.event.net.service.EventRequestsImpl;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of events to send. A flush POSTs what is queued: application-started events to their
 * own endpoint, the others as one batch.
 */
class EventService {

    private static final List<Event> queue = new ArrayList<>();

    static synchronized void enqueue(Context context, Event event) {
        queue.add(event);
    }

    static void flush(Context context) {
        List<Event> batch = new ArrayList<>();
        EventRequests requests = EventRequestsImpl.getInstance();
        synchronized (EventService.class) {
            for (Event event : queue) {
                if (event instanceof AppStartedEvent) {
                    send(requests.sendApplicationStartedEvent(event));
                } else {
                    batch.add(event);
                }
            }
            // The queue is cleared inside the lock, so no flush sends an event twice.
            queue.clear();
        }
        if (!batch.isEmpty()) {
            send(requests.sendEventBatch(batch));
        }
    }

    /**
     * A failure is only logged. The events have already left the queue and are not retried.
     */
    private static void send(Observable<?> request) {
        request.subscribeOn(Schedulers.io()).subscribe(
                response -> DebugUtils.log("IxleraEvents", "sent: " + response),
                error -> DebugUtils.logError("Events not sent: " + error));
    }
}
