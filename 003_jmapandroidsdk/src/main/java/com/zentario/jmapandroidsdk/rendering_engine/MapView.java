package com.zentario.jmapandroidsdk.rendering_engine;

/**
 * The map view's settings that JCore takes from the venue populated last.
 */
public class MapView {
    public static int labelType;
    public static boolean isClustering;
}
