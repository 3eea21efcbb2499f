package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public interface HttpDataSource {
    final class RequestProperties {
        private final Map<String, String> properties = new HashMap<>();

        public void set(String name, String value) {
            properties.put(name, value);
        }
    }
}
