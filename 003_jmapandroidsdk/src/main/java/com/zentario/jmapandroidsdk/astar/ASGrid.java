package com.zentario.jmapandroidsdk.astar;

import com.zentario.jmapandroidsdk.components.PathType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The wayfinding grid: nodes joined by edges, and the path types that the edges' types name.
 */
public class ASGrid {

    private HashMap<Integer, ASNode> nodes = new HashMap<>();
    private HashMap<Integer, PathType> pathTypes = new HashMap<>();

    /**
     * Joins the nodes by the edges. Each end of an edge gets its own copy of it, so blocking the
     * moves out of one node leaves the moves out of the other one open.
     */
    public ASGrid(ASNode[] nodes, ASEdge[] edges, PathType[] pathTypes) {
        HashMap<Integer, List<ASEdge>> nodeEdges = new HashMap<>();
        for (ASNode node : nodes) {
            this.nodes.put(node.id, node);
            nodeEdges.put(node.id, new ArrayList<ASEdge>());
        }
        for (ASEdge edge : edges) {
            for (int nodeId : edge.nodes) {
                nodeEdges.get(nodeId).add(new ASEdge(edge.id, edge.nodes, edge.type, edge.cost,
                        edge.accessibility, edge.speed, edge.direction));
            }
        }
        for (ASNode node : nodes) {
            List<ASEdge> own = nodeEdges.get(node.id);
            node.edges = own.toArray(new ASEdge[own.size()]);
            List<Neighbor> neighbors = new ArrayList<>();
            for (ASEdge edge : own) {
                for (int nodeId : edge.nodes) {
                    if (nodeId != node.id) {
                        neighbors.add(new Neighbor(nodeId, edge.cost, edge.accessibility, edge.type));
                    }
                }
            }
            node.neighbors = neighbors.toArray(new Neighbor[neighbors.size()]);
        }
        for (PathType pathType : pathTypes) {
            this.pathTypes.put(pathType.getId(), pathType);
        }
    }

    /**
     * Clears the search state of every node; blocked edges stay blocked.
     */
    public void reset() {
        for (ASNode node : nodes.values()) {
            node.visited = false;
            node.closed = false;
            node.parent = null;
            node.g = 0;
            node.f = 0;
            node.h = 0;
            node.usedEdgeTypeId = 0;
        }
    }

    public ASNode getNodeById(int id) {
        return nodes.get(id);
    }

    public ASNode getNeighborNodeObject(int id) {
        return nodes.get(id);
    }

    public PathType getPathTypeById(int id) {
        return pathTypes.get(id);
    }
}
