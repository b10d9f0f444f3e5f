/* Stand-in for Google Analytics hit builders (see GoogleAnalytics.java): build the hit maps. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    private static class HitBuilder {
        /**
         * Keys are plain names here, unlike the real builders, whose maps use short
         * ampersand-prefixed parameter keys.
         */
        final Map<String, String> hit = new HashMap<>();

        HitBuilder(String type) {
            hit.put("hitType", type);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }
    }
}
