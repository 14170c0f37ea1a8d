/*
 * Contract for sending events over the network, either a single application-started event or a
 * batch, each returning an Observable of the raw HTTP response that callers subscribe to.
 */
package com.ixlera.sdk.event.net.service;

import com.ixlera.sdk.event.Event;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface EventRequests {

    /**
     * Sends an application-started event to its own endpoint.
     */
    Observable<Response<ResponseBody>> sendApplicationStartedEvent(final Event event);

    Observable<Response<ResponseBody>> sendEventBatch(final List<Event> events);

}
