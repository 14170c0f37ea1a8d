/*
 * Lazily created singleton that implements EventRequests on top of the EventApi proxy supplied by
 * its SettingsService base. Each send first waits on settings.getSession() and, for every session
 * that emits, calls the matching EventApi endpoint. The session value itself is not used, so it
 * only decides when the request is issued.
 */
package com.ixlera.sdk.event.net.service;

import com.ixlera.sdk.core.storage.Session;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.net.service.SettingsService;
import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.net.api.EventApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class EventRequestsImpl extends SettingsService<EventApi> implements EventRequests {

    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static EventRequests instance;

    private EventRequestsImpl() {
        super(DefaultApiConfig.getInstance(), EventApi.class);
    }

    public static EventRequests getInstance() {
        if (instance == null) {
            instance = new EventRequestsImpl();
        }
        return instance;
    }

    @Override
    public Observable<Response<ResponseBody>> sendEventBatch(final List<Event> events) {
        return settings.getSession()
                .flatMap(new Function<Session, ObservableSource<? extends Response<ResponseBody>>>() {
                    @Override
                    public ObservableSource<? extends Response<ResponseBody>> apply(@io.reactivex.annotations.NonNull Session session) throws Exception {
                        // The list captured at call time is posted as is; if getSession emits more
                        // than once, the same batch is posted once per emission.
                        return api.sendEventBatch(events);
                    }
                });
    }

    @Override
    public Observable<Response<ResponseBody>> sendApplicationStartedEvent(final Event event) {
        return settings.getSession()
                .flatMap(new Function<Session, ObservableSource<? extends Response<ResponseBody>>>() {
                    @Override
                    public ObservableSource<? extends Response<ResponseBody>> apply(@io.reactivex.annotations.NonNull Session session) throws Exception {
                        // Uses the dedicated application-started endpoint rather than the batch
                        // one, with the same session gating as sendEventBatch.
                        return api.sendApplicationStartedEvent(event);
                    }
                });
    }

}
