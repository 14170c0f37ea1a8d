package com.ixlera.sdk.event.net.api;

import com.ixlera.sdk.event.Event;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit declarations for two POST endpoints: one takes a single application-started event, the
 * other a list of events, each as the request body, and both return the raw response wrapped in an
 * Observable.
 */
public interface EventApi {

    @POST("v4/events/application-started")
    Observable<Response<ResponseBody>> sendApplicationStartedEvent(@Body Event event);

    @POST("v4/events/batch")
    Observable<Response<ResponseBody>> sendEventBatch(@Body List<Event> events);
}
