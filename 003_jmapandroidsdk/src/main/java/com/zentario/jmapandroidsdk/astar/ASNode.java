package com.zentario.jmapandroidsdk.astar;

/**
 * A waypoint of the wayfinding grid on map mapId at height z, with its moves (neighbors), its own
 * edges and the state that ASSearch writes during a search.
 */
public class ASNode implements Cloneable {
    public int id;
    public int mapId;
    public float z;

    public float f;
    public float g;
    public float h;
    public boolean visited;
    public boolean closed;
    public ASNode parent;
    public int usedEdgeTypeId;

    public Neighbor[] neighbors = new Neighbor[0];
    public ASEdge[] edges = new ASEdge[0];

    public ASNode(int id, int mapId, float z) {
        this.id = id;
        this.mapId = mapId;
        this.z = z;
    }

    /**
     * A snapshot of the node as the search left it.
     */
    @Override
    public ASNode clone() {
        try {
            return (ASNode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
