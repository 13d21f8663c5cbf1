package com.zentario.jmapandroidsdk.astar;

/**
 * A move out of an ASNode: the node reached, the cost and accessibility level of the edge taken
 * and that edge's type id.
 */
public class Neighbor {
    public int id;
    public int accessibility;
    public float cost;
    public int edgeTypeId;

    public Neighbor(int id, float cost, int accessibility, int edgeTypeId) {
        this.id = id;
        this.cost = cost;
        this.accessibility = accessibility;
        this.edgeTypeId = edgeTypeId;
    }
}
