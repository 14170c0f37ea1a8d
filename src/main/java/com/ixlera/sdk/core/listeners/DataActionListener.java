package com.ixlera.sdk.core.listeners;

/**
 * Receives the data of a finished action.
 */
public interface DataActionListener<T> {

    /**
     * Ignores whatever it receives; raw, so it serves for any data type.
     */
    @SuppressWarnings("rawtypes")
    DataActionListener NULL = data -> {
    };

    void onDataAction(T data);
}
