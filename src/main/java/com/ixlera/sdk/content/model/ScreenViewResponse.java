package com.ixlera.sdk.content.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * Screen view generated for the client: the view chosen for the client's audience, with its content.
 */
public class ScreenViewResponse {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("priority")
    private int priority;

    @SerializedName("version")
    private String version;

    @SerializedName("audience")
    private Audience audience;

    @SerializedName("content")
    private HashMap<String, Object> content;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getVersion() {
        return version;
    }

    public Audience getAudience() {
        return audience;
    }

    /**
     * @return what the view shows, as the backend composed it (JSON objects as maps, arrays as lists)
     */
    public HashMap<String, Object> getContent() {
        return content;
    }

    /**
     * Audience the view was made for: its segment ids and the query that selects them.
     */
    public static class Audience {

        @SerializedName("ids")
        private List<String> ids;

        @SerializedName("query")
        private String query;

        public List<String> getIds() {
            return ids;
        }

        public String getQuery() {
            return query;
        }
    }
}
