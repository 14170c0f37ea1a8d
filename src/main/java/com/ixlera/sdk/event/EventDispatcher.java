/*
 * Completes an event with client data, timestamp, email and an optional uuid taken from the client
 * session, shows any stored banners whose trigger equals the event's label, and queues the event
 * with EventService. Every dispatch restarts a delayed flush on the main looper, while flushEvents
 * cancels that pending flush and flushes at once.
 */
package com.ixlera.sdk.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.client.session.SessionManager;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.event.model.EventClient;
import com.ixlera.sdk.injector.Injector;
import com.ixlera.sdk.injector.storage.BannerStorage;
import com.ixlera.sdk.injector.storage.BannerStorageFacade;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;

import java.util.Date;

class EventDispatcher {

    private final Context context;
    private final SessionManager clientStore;
    private final BannerStorage bannerRepository;
    private final Handler handler;
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushEvents();
        }
    };

    EventDispatcher() {
        this.context = Ixlera.getApplicationContext();
        this.clientStore = ClientSession.getInstance();
        this.bannerRepository = BannerStorageFacade.getInstance();
        this.handler = new Handler(Looper.getMainLooper());
    }

    void saveCustomIdentifier(String customIdentifier) {
        clientStore.setCustomIdentifier(customIdentifier);
    }

    void saveCustomerId(String customerId) {
        clientStore.setUuid(customerId);
    }

    void dispatchEvent(Event event) {
        // Client data and timestamp are set before prepare is called; email and uuid are set after
        // it.
        event.setClient(EventClient.from(clientStore.getCustomIdentifier()).toHashMap());
        event.setTimestamp(new Date());
        event.prepare();

        event.setEmail(clientStore.getEmail());
        // The uuid is copied only when the session reports it as set, otherwise the event's uuid
        // is left untouched.
        if (clientStore.isUuidSet()) event.setUuid(clientStore.getUuid());

        // Show banners triggered by this event's label
        for (TemplateBanner banner : bannerRepository.getBanners()) {
            // Null banners and banners without a trigger are skipped; a banner is shown for every
            // event whose label equals its trigger.
            if (banner != null && banner.getTrigger() != null && banner.getTrigger().equals(event.getLabel())) {
                Injector.showBanner(banner, true);
            }
        }

        EventService.enqueue(context, event);

        // Debounce: each dispatch cancels the pending flush and posts it again, so flushing
        // happens only once autoFlushTimeout passes with no new event; e.g. with 5000 ms, events
        // at 0 s and 3 s flush at 8 s.
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, Ixlera.settings.tracker.autoFlushTimeout);
    }

    void flushEvents() {
        // Cancelling first stops the scheduled task from flushing a second time right after an
        // explicit flush.
        handler.removeCallbacks(flushTask);
        EventService.flush(context);
    }

}
