package com.ixlera.sdk.injector.net.model;

import java.io.Serializable;

/**
 * The campaign a banner or walkthrough belongs to, and the event parameters that name it.
 */
public class Campaign implements Serializable {

    private String hashId;

    private String title;

    public String getHashId() {
        return hashId;
    }

    public String getTitle() {
        return title;
    }
}
