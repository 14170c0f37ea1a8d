package com.ixlera.sdk.client.model.events;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;

/**
 * One of the client's events as the backend keeps it.
 */
public class ClientEventData {
    @SerializedName("action")
    private String action;
    @SerializedName("label")
    private String label;
    @SerializedName("time")
    private Date time;
    @SerializedName("params")
    private HashMap<String, Object> params;
}
