package com.ixlera.sdk.injector.net.model;

/**
 * What a page's action opens.
 */
public enum ActionType {
    DEEP_LINK,
    OPEN_URL
}
