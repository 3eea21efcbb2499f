package com.google.android.exoplayer2.upstream;

// Stand-in for ExoPlayer (not served by the reachable registries): keeps state, renders nothing.
public class DefaultHttpDataSourceFactory {
    private final String userAgent;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }
}
