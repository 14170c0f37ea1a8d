/*
 * Callback that DataApiCall hands each emitted item to.
 */
package com.ixlera.sdk.core.net;

public interface DataListener<T> {
    void onData(T data);
}
