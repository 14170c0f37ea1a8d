package com.ixlera.sdk.injector.net.model.push.notification;

import java.util.Map;

/**
 * One push of the client's push history: its data payload, as a push delivers it.
 */
public class IxleraPushResponse {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
