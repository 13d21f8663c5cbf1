package com.zentario.jmapandroidsdk.components;

/**
 * A waypoint of a map, found by its id.
 */
public class Waypoint extends BaseModel {
}
