package com.zentario.jmapandroidsdk.components;

import com.zentario.jmapandroidsdk.collections.ModelCollection;

/**
 * The map of a floor with its waypoints.
 */
public class Map extends BaseModel {
    private ModelCollection<Waypoint> waypoints = new ModelCollection<>();

    public ModelCollection<Waypoint> getWaypoints() {
        return waypoints;
    }
}
