package com.ixlera.sdk.client.model.client;

import java.util.Date;
import java.util.List;

/**
 * Filter of the client's events: the actions to select (all when null or empty), the time range
 * (open at a null end) and the most events to return.
 */
public class ClientEventsQuery {
    public List<String> actions;
    public Date timeFrom;
    public Date timeTo;
    public int limit = 100;
}
