package com.zentario.jmapandroidsdk.astar;

import com.zentario.jmapandroidsdk.main.PriorityBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shortest-path search over an ASGrid. h is always set to 0, so f equals g and nodes are expanded
 * by path cost alone, as in Dijkstra's algorithm.
 */
public class ASSearch {

    private ASGrid grid;

    public ASSearch(ASGrid grid) {
        this.grid = grid;
    }

    public PathPerFloor[] search(int fromId, int toId, int maxAccessibility) {

        PathPerFloor[] result = null;
        // Called first because this method writes visited, closed, parent, g and f straight onto
        // the grid's nodes.
        grid.reset();

        ASNode fromNode = grid.getNodeById(fromId);
        ASNode toNode = grid.getNodeById(toId);
        PriorityBuffer heap = new PriorityBuffer(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return Float.compare(((ASNode) lhs).f, ((ASNode) rhs).f);
            }
        });

        fromNode.h = 0;
        heap.add(fromNode);

        while (heap.size() > 0) {
            // Grab the lowest f(x) to process next. Heap keeps this sorted
            // for us.
            ASNode currentNode = (ASNode) heap.remove();

            // End case -- result has been found, return the traced path.
            if (currentNode.id == toNode.id) {
                return buildPathPerFloor(currentNode, fromNode);
            }

            // Normal case -- move current from open to closed, process each
            // of its neighbors.
            currentNode.closed = true;

            // Find all neighbors for the current node.
            int edgeForAccessibility = 0;

            int size = currentNode.neighbors.length;
            for (int i = 0; i < size; i++) {

                Neighbor neighbor = currentNode.neighbors[i];

                ASNode neighborNode = grid.getNeighborNodeObject(neighbor.id);

                // Only currentNode's own edges are checked, so blocking affects moves leaving
                // currentNode.
                if (isEdgeBlockedBetweenNodes(currentNode, neighborNode)) {
                    continue;
                }

                edgeForAccessibility = neighbor.accessibility;

                // Edges above maxAccessibility are never taken, and closed nodes already hold
                // their final cost.
                if ((edgeForAccessibility > maxAccessibility) ||
                        (neighborNode.closed)) {
                    continue;
                }

                // The g score is the shortest distance from start to current
                // node. We need to check if the path we have arrived at this
                // neighbor is the shortest one we have seen yet.
                float gScore = currentNode.g + neighbor.cost;
                boolean beenVisited = neighborNode.visited;

                if (!beenVisited || gScore < neighborNode.g) {

                    // Found an optimal (so far) path to this node. Take score
                    // for node to see how good it is.
                    neighborNode.visited = true;
                    neighborNode.parent = currentNode;
                    neighborNode.h = 0;
                    neighborNode.g = gScore;
                    // With h fixed at 0, f is the path cost; for example, g 12 plus edge cost 3
                    // gives f 15.
                    neighborNode.f = neighborNode.g;
                    // buildPathPerFloor later reads this as the pathType of a floor change.
                    neighborNode.usedEdgeTypeId = neighbor.edgeTypeId;

                    if (!beenVisited) {
                        // Pushing to heap will put it in proper place based on
                        // the 'f' value.
                        heap.add(neighborNode);
                    } else {
                        // Already seen the node, but since it has been re-
                        // scored
                        // we need to reorder it in the heap
                        heap.remove(neighborNode);
                        heap.add(neighborNode);
                    }
                }
            }
        }

        // Still null here, because the goal cannot be reached through unblocked edges within
        // maxAccessibility.
        return result;
    }

    /**
     * Walks parent links back from the goal, then splits the path into one PathPerFloor for each
     * run of nodes that share a mapId.
     */
    private PathPerFloor[] buildPathPerFloor(ASNode endingNode, ASNode startNode) {
        List<ASNode> path = new ArrayList<>();

        ASNode parentNode = endingNode;

        while (parentNode.parent != null) {
            path.add(parentNode);
            parentNode = parentNode.parent;
        }

        path.add(startNode);

        Collections.reverse(path);
        ArrayList<ASNode> tempNodeArray;
        ArrayList<PathPerFloor> allFloorPaths;

        tempNodeArray = new ArrayList<>();
        allFloorPaths = new ArrayList<>();
        int prevFloorId = -1;

        for (int i = 0; i < path.size(); i++) {
            if (i == 0) {
                prevFloorId = path.get(i).mapId;
            }
            // A mapId change closes the previous floor's segment; node i is the first node on the
            // new floor and starts the next segment.
            if (path.get(i).mapId != prevFloorId) {
                PathPerFloor pathPerFloor = new PathPerFloor();
                // The previous node's z divided by 100 and truncated; for example, z 250 gives seq
                // 2.
                pathPerFloor.seq = (int) (path.get(i - 1).z / 100.0);
                pathPerFloor.mapId = prevFloorId;
                // Type and cost come from node i, so the segment records the edge type and running
                // cost of the move onto the next floor.
                pathPerFloor.pathType = grid.getPathTypeById(path.get(i).usedEdgeTypeId);
                pathPerFloor.points = new ASNode[tempNodeArray.size()];
                pathPerFloor.cost = path.get(i).f;

                for (int x = 0; x < tempNodeArray.size(); x++) {
                    // Clones are stored instead of the grid nodes, which every search rewrites.
                    pathPerFloor.points[x] = tempNodeArray.get(x).clone();
                }

                allFloorPaths.add(pathPerFloor);
                tempNodeArray.clear();
            }

            prevFloorId = path.get(i).mapId;

            tempNodeArray.add(path.get(i));

            // Closes the last segment. The i != 0 test means a one-node path produces no segment,
            // so null is returned.
            if (i == path.size() - 1 && i != 0) {
                PathPerFloor pathPerFloor = new PathPerFloor();
                pathPerFloor.seq = (int) (path.get(i).z / 100.0);
                pathPerFloor.mapId = prevFloorId;
                pathPerFloor.pathType = grid.getPathTypeById(path.get(i).usedEdgeTypeId);
                pathPerFloor.points = new ASNode[tempNodeArray.size()];
                pathPerFloor.cost = path.get(i).f;

                for (int x = 0; x < tempNodeArray.size(); x++) {
                    pathPerFloor.points[x] = tempNodeArray.get(x).clone();
                }
                allFloorPaths.add(pathPerFloor);
            }
        }

        if (allFloorPaths.size() > 0) {
            PathPerFloor[] output = new PathPerFloor[allFloorPaths.size()];
            allFloorPaths.toArray(output);
            return output;
        } else {
            return null;
        }
    }

    /**
     * Prevents any path from being drawn between the connecting nodes.
     *
     * @param node1 First node of the 2 nodes.
     * @param node2 Second node of the 2 nodes.
     */
    public void shouldBlockEdgeBetweenNodes(ASNode node1, ASNode node2, boolean shouldBlock) {

        // Only edges in node1.edges change. The break leaves just the inner loop, so every such
        // edge that lists node2 is set.
        for (ASEdge edge : node1.edges) {
            for (int connectedNode : edge.nodes) {
                if (node2.id == connectedNode) {
                    edge.setBlocked(shouldBlock);
                    break;
                }
            }
        }
    }

    public boolean isEdgeBlockedBetweenNodes(ASNode node1, ASNode node2) {

        // The first edge of node1 that lists node2 decides the result; if no edge does, the result
        // is false.
        for (ASEdge edge : node1.edges) {
            for (int connectedNode : edge.nodes) {
                if (node2.id == connectedNode) {
                    return edge.isBlocked();
                }
            }
        }

        return false;
    }

    /**
     * Prevents any path from being drawn to the node. It prevents paths from being formed from directly attached
     * nodes.
     */
    public void shouldBlockEntryToNode(ASNode node, boolean shouldBlock) {

        // Sets each neighbor's edges that list node, which the search checks when moving from that
        // neighbor to node.
        for (Neighbor neighbor : node.neighbors) {
            ASNode neighborNode = grid.getNodeById(neighbor.id);
            for (ASEdge edge : neighborNode.edges) {
                for (int connectdNode : edge.nodes) {
                    if (connectdNode == node.id) {
                        edge.setBlocked(shouldBlock);
                    }
                }
            }
        }
    }

    /**
     * Prevents any path from leaving the node through any of its edges.
     */
    public void shouldBlockExitFromNode(ASNode node, boolean shouldBlock) {

        // Every edge of node is set, so the search refuses every move out of it.
        for (ASEdge edge : node.edges) {
            edge.setBlocked(shouldBlock);
        }
    }
}
