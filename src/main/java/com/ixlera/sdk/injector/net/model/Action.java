package com.ixlera.sdk.injector.net.model;

import java.io.Serializable;

/**
 * The action of a page: a deep link or a URL to open.
 */
public class Action implements Serializable {

    private ActionType type;

    private String item;

    public ActionType getType() {
        return type;
    }

    public String getItem() {
        return item;
    }
}
