// Stand-in for Google Analytics' HitBuilders (Google Play services, not served).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            // The key is "type" here, while the library uses "&t".
            hit.put("type", "screenview");
            return hit;
        }
    }
}
