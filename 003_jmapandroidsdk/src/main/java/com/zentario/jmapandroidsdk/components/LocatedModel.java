package com.zentario.jmapandroidsdk.components;

/**
 * A model placed on the maps through its locations (destinations, path types, amenities). JCore
 * resolves the locations' waypoint ids on the loaded maps and hands the waypoints to loadWaypoints.
 */
public class LocatedModel extends BaseModel {
    private Location[] locations = new Location[0];
    private transient Waypoint[] waypoints = new Waypoint[0];

    public Location[] getLocations() {
        return locations;
    }

    public Waypoint[] getWaypoints() {
        return waypoints;
    }

    public void loadWaypoints(Waypoint[] waypoints) {
        this.waypoints = waypoints;
    }
}
