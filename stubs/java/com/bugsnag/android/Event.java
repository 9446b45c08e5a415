// Stand-in for the Bugsnag SDK (not served here): an error event holding its metadata by section
// and key.
package com.bugsnag.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {

    private final Map<String, Map<String, Object>> metadata = new LinkedHashMap<>();

    Event() {
    }

    public void addMetadata(String section, String key, Object value) {
        Map<String, Object> values = metadata.get(section);
        if (values == null) {
            values = new LinkedHashMap<>();
            metadata.put(section, values);
        }
        values.put(key, value);
    }

    Map<String, Map<String, Object>> getMetadata() {
        return metadata;
    }
}
