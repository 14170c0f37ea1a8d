package com.ixlera.sdk.core.net;

import com.ixlera.sdk.error.ApiError;

/**
 * Shared handler that sees the error of an ErrorHandlingApiCall before the caller's listener.
 */
public interface ApiErrorHandler {
    void onError(ApiError error);
}
