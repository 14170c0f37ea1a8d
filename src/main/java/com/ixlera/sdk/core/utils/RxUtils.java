package com.ixlera.sdk.core.utils;

import io.reactivex.disposables.Disposable;

public class RxUtils {

    /**
     * Disposes of the subscription unless it is null or already disposed.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
