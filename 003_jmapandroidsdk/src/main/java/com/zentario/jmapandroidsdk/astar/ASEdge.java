/*
 * Holds one edge's routing data (joined node ids, cost, speed, direction, type, accessibility) and
 * a blocked flag; the search skips a neighbor when the matching edge is blocked.
 */
package com.zentario.jmapandroidsdk.astar;

public class ASEdge {
    public int type;
    public float cost;
    public float speed;
    public int direction;
    public int accessibility;
    public int id;
    /**
     * Starts false; only setBlocked changes it.
     */
    private boolean blocked;

    /**
     * The search matches node ids against these to find the edge between two nodes.
     */
    public Integer[] nodes;

    public ASEdge(int id, Integer[] nodes, int type, float cost, int accessibility, float speed, int direction) {
        this.id = id;
        this.nodes = nodes;
        this.type = type;
        this.cost = cost;
        this.accessibility = accessibility;
        this.speed = speed;
        this.direction = direction;
        this.blocked = false;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
