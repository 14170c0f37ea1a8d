/*
 * Contract for a call that delivers each item to a data listener or an ApiError to an error
 * listener; the chaining methods are typed to return BasicDataApiCall.
 */
package com.ixlera.sdk.core.net;

import com.ixlera.sdk.core.listeners.ActionListener;
import com.ixlera.sdk.core.listeners.DataActionListener;
import com.ixlera.sdk.error.ApiError;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public interface IDataApiCall<T> {
    Observable<T> getObservable();

    void execute(DataActionListener<T> dataListener, DataActionListener<ApiError> errorListener);

    BasicDataApiCall<T> onSubscribe(ActionListener actionListener);

    BasicDataApiCall<T> subscribeOn(Scheduler scheduler);

    BasicDataApiCall<T> doFinally(ActionListener actionListener);

    void cancel();
}
