package com.zentario.jmapandroidsdk.collections;

import com.zentario.jmapandroidsdk.components.Map;

import java.util.Arrays;

/**
 * The maps of the loaded floors.
 */
public class MapCollection extends ModelCollection<Map> {

    public MapCollection(Map[] maps) {
        addAll(Arrays.asList(maps));
    }
}
