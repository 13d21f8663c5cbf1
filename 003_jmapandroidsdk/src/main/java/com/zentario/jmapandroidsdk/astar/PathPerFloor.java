package com.zentario.jmapandroidsdk.astar;

import com.zentario.jmapandroidsdk.components.PathType;

/**
 * The part of a route found by ASSearch that lies on one map (floor).
 */
public class PathPerFloor {
    public int seq;
    public int mapId;
    public PathType pathType;
    public ASNode[] points;
    public float cost;
}
