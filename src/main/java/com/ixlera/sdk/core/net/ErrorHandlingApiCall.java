/*
 * Gives an ApiErrorHandler each error before the error listener passed to execute sees it.
 */
package com.ixlera.sdk.core.net;

import com.ixlera.sdk.error.ApiError;

import io.reactivex.Observable;

public class ErrorHandlingApiCall<T> extends BasicApiCall<T> {

    private final ApiErrorHandler errorHandler;

    public ErrorHandlingApiCall(Observable<T> observable, ApiErrorHandler errorHandler) {
        super(observable);
        this.errorHandler = errorHandler;
    }

    @Override
    protected void onError(Throwable throwable) {
        // The handler and the error listener each get their own ApiError, built from the same
        // Throwable.
        ApiError apiError = new ApiError(throwable);
        errorHandler.onError(apiError);
        super.onError(throwable);
    }

}
