package com.zentario.jmapandroidsdk.jcore;

/**
 * Call options of a JCore: whether cached answers are fetched again, and whether map data is asked
 * for as GeoJSON. Both are off by default.
 */
public class JCoreOptions {
    private boolean refreshCache;
    private boolean geoJson;

    public JCoreOptions() {
    }

    /**
     * @param refreshCache Whether cached answers are fetched again.
     * @param geoJson Whether map data is asked for as GeoJSON.
     */
    public JCoreOptions(boolean refreshCache, boolean geoJson) {
        this.refreshCache = refreshCache;
        this.geoJson = geoJson;
    }

    public boolean shouldRefreshCache() {
        return refreshCache;
    }

    public boolean isGeoJson() {
        return geoJson;
    }
}
