package com.ixlera.sdk.client.model.client;

import java.util.HashMap;

/**
 * The client's custom attributes; sign-in requests send the map alone, under "attributes".
 */
public class Attributes {
    private final HashMap<String, String> properties = new HashMap<>();

    public HashMap<String, String> getProperties() {
        return properties;
    }
}
