/*
 * Contract for a call that reports only success or an ApiError; the chaining methods return the
 * concrete BasicApiCall, so any implementation must return that class from them.
 */
package com.ixlera.sdk.core.net;

import com.ixlera.sdk.core.listeners.ActionListener;
import com.ixlera.sdk.core.listeners.DataActionListener;
import com.ixlera.sdk.error.ApiError;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public interface IApiCall<T> {
    Observable<T> getObservable();

    void execute(ActionListener actionListener, DataActionListener<ApiError> errorListener);

    BasicApiCall<T> onSubscribe(ActionListener actionListener);

    BasicApiCall<T> subscribeOn(Scheduler scheduler);

    BasicApiCall<T> doFinally(ActionListener actionListener);

    void cancel();
}
