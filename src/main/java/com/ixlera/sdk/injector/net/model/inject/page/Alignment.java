package com.ixlera.sdk.injector.net.model.inject.page;

/**
 * Side of the page a control sits on.
 */
public enum Alignment {
    LEFT,
    RIGHT
}
