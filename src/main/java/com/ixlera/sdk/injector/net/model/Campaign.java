package com.ixlera.sdk.injector.net.model;

import com.ixlera.sdk.event.TrackerParams;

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

    public TrackerParams buildParams() {
        return params().build();
    }

    /**
     * @param pageIndex index of the page shown, from 0
     */
    public TrackerParams buildParams(int pageIndex) {
        return params().add("page", pageIndex).build();
    }

    private TrackerParams.Builder params() {
        return new TrackerParams.Builder().add("campaignHash", hashId).add("campaignTitle", title);
    }
}
