package com.ixlera.sdk.error;

import retrofit2.HttpException;

/**
 * Error handed to the listeners of an API call. It wraps what the call threw.
 */
public class ApiError {

    private final Throwable cause;

    public ApiError(Throwable cause) {
        this.cause = cause;
    }

    /**
     * An HTTP 404 answer is NOT_FOUND; every other failure is OTHER.
     */
    public HttpErrorCategory getHttpErrorCategory() {
        if (cause instanceof HttpException && ((HttpException) cause).code() == 404) {
            return HttpErrorCategory.NOT_FOUND;
        }
        return HttpErrorCategory.OTHER;
    }
}
