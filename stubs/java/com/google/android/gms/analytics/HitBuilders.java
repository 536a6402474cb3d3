// Stand-in for Google Analytics' HitBuilders (play-services-analytics 17.0.0 does not resolve; see
// GoogleAnalytics): builders of screen-view and event hits as parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public ScreenViewBuilder() {
            // These keys are plain names such as "type", "category" and "cdN". The library's hit
            // maps use its own "&"-prefixed parameter keys.
            hit.put("type", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            hit.put("cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
