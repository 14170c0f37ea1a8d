/*
 * Sends each emitted item first to a DataListener callback, then to the data listener passed to
 * execute.
 */
package com.ixlera.sdk.core.net;

import io.reactivex.Observable;

public class DataApiCall<T> extends BasicDataApiCall<T> {

    private final DataListener<T> callback;

    public DataApiCall(Observable<T> observable, DataListener<T> callback) {
        super(observable);
        this.callback = callback;
    }

    @Override
    protected void onResult(T data) {
        callback.onData(data);
        super.onResult(data);
    }

}
