package com.ixlera.sdk.core.persistence.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory cache holding the latest saved object of each class.
 */
public class CacheManager {
    private static final CacheManager instance = new CacheManager();

    private final Map<Class<?>, Object> cache = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * Replaces the object saved earlier for the same class.
     */
    public void save(Object data) {
        cache.put(data.getClass(), data);
    }
}
