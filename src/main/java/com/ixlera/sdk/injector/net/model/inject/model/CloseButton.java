package com.ixlera.sdk.injector.net.model.inject.model;

import com.ixlera.sdk.injector.net.model.inject.page.Alignment;

import java.io.Serializable;

/**
 * A page's close button and the side it sits on.
 */
public class CloseButton implements Serializable {

    private boolean enabled;

    private Alignment alignment;

    public boolean isEnabled() {
        return enabled;
    }

    public Alignment getAlignment() {
        return alignment;
    }
}
