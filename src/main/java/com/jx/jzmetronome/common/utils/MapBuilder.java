/*
 * Fluent builder of a string map that keeps insertion order; build returns the live map, so later
 * put calls still change it.
 */
package com.jx.jzmetronome.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new LinkedHashMap<>();

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(String key, String value) {
        map.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return map;
    }
}
