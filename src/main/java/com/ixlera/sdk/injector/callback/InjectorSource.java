package com.ixlera.sdk.injector.callback;

/**
 * The kind of injected screen an action comes from.
 */
public enum InjectorSource {
    BANNER,
    WALKTHROUGH
}
