package com.ixlera.sdk.event;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Base of every tracked event. Gson writes it as the body of the events POST: its type, action,
 * label and params, then what {@link EventDispatcher} adds on sending: the client, the time, the
 * e-mail and the uuid. Null values are left out.
 */
public abstract class Event {

    @SerializedName("type")
    private final String eventType;
    @SerializedName("action")
    private String action;
    @SerializedName("label")
    private final String label;
    /**
     * The params of the given {@link TrackerParams}, then the ones the event type adds.
     */
    @SerializedName("params")
    protected final HashMap<String, Object> eventParams = new LinkedHashMap<>();
    @SerializedName("client")
    private HashMap<String, Object> client;
    @SerializedName("time")
    private Date timestamp;
    @SerializedName("email")
    private String email;
    @SerializedName("uuid")
    private String uuid;

    protected Event(final String eventType, final String label, final TrackerParams params) {
        this(eventType, null, label, params);
    }

    protected Event(final String eventType, final String action, final String label, final TrackerParams params) {
        this.eventType = eventType;
        this.action = action;
        this.label = label;
        if (params != null) {
            eventParams.putAll(params.params);
        }
    }

    void setClient(HashMap<String, Object> client) {
        this.client = client;
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * An event created without an action is sent with its type as the action, the name the
     * backend selects a client's events by.
     */
    void prepare() {
        if (action == null) {
            action = eventType;
        }
    }

    void setEmail(String email) {
        this.email = email;
    }

    void setUuid(String uuid) {
        this.uuid = uuid;
    }

    String getLabel() {
        return label;
    }
}
