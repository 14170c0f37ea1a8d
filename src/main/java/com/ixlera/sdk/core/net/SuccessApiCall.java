/*
 * Fires a SuccessListener for each emitted item, before the action listener passed to execute;
 * neither one receives the item.
 */
package com.ixlera.sdk.core.net;

import io.reactivex.Observable;

public class SuccessApiCall<T> extends BasicApiCall<T> {

    private final SuccessListener successListener;

    public SuccessApiCall(Observable<T> observable, SuccessListener successListener) {
        super(observable);
        this.successListener = successListener;
    }

    @Override
    protected void onResult(T data) {
        successListener.onSuccess();
        super.onResult(data);
    }

}
