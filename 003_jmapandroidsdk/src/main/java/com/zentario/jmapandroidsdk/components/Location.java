package com.zentario.jmapandroidsdk.components;

/**
 * Where a destination, path type or amenity is: waypoint ids on one map.
 */
public class Location {
    private int mapId;
    private int[] waypointIds = new int[0];

    public int getMapId() {
        return mapId;
    }

    public int[] getWaypointIds() {
        return waypointIds;
    }
}
