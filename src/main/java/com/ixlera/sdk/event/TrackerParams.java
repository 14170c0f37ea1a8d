package com.ixlera.sdk.event;

import java.util.LinkedHashMap;

/**
 * Params an event carries, in the order they were added. Values go to JSON as they are: strings,
 * numbers, booleans, lists or objects.
 */
public class TrackerParams {

    final LinkedHashMap<String, Object> params;

    private TrackerParams(LinkedHashMap<String, Object> params) {
        this.params = params;
    }

    public static class Builder {
        private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        /**
         * A key added again keeps its last value.
         */
        public Builder add(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public TrackerParams build() {
            return new TrackerParams(new LinkedHashMap<>(params));
        }
    }
}
