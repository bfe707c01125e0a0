// Stand-in for Google Analytics v4's HitBuilders (no analytics backend here): builds the event hit's parameter map.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * EventBuilder fills an ordered map whose first entry is the hit type "event", and build returns a
 * copy.
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> map = new LinkedHashMap<>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(map);
        }
    }
}
