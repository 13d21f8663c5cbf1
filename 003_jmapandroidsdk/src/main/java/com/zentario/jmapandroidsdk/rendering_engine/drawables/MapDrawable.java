package com.zentario.jmapandroidsdk.rendering_engine.drawables;

/**
 * The map drawables' settings that JCore takes from the venue populated last.
 */
public class MapDrawable {
    public static int labelType;
    public static boolean isClustering;
}
