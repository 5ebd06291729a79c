/*
 * Stand-in for the Letv tracker2 (Agnes) analytics SDK's event: a type and its properties.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Key;

import java.util.LinkedHashMap;

public class Event {
    private final String app;
    private final EventType type;
    private final LinkedHashMap<String, String> props = new LinkedHashMap<>();

    Event(String app, EventType type) {
        this.app = app;
        this.type = type;
    }

    public void addProp(Key key, String value) {
        props.put(key.name(), value);
    }

    public void addProp(String key, String value) {
        props.put(key, value);
    }

    @Override
    public String toString() {
        return app + " " + type + " " + props;
    }
}
