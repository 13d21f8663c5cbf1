/*
 * Builds one small five-node grid and runs the same 1 to 5 search three times with maximum
 * accessibility 1, printing each answer floor by floor. The search object keeps its blocks between
 * calls, so each run sees every block set before it.
 */
package com.zentario.jmapandroidsdk.astar;

import com.zentario.jmapandroidsdk.components.PathType;

import org.junit.Test;

/**
 * The caller's part of wayfinding: builds a two-floor grid with stairs and an elevator, and prints
 * the route per floor before and after the stairs are blocked.
 */
public class ASSearchExample {

    @Test
    public void run() {
        // Floor 100 (z 0): lobby 1, hall 2, lift lobby 3; floor 200 (z 100): landing 4, office 5.
        ASNode[] nodes = {new ASNode(1, 100, 0), new ASNode(2, 100, 0), new ASNode(3, 100, 0),
                new ASNode(4, 200, 100), new ASNode(5, 200, 100)};
        // Edge 3 is the stairs (path type 7) and edge 4 the elevator (path type 8); the fourth
        // argument is the edge's cost, so 1-2-4-5 costs 4+5+2 = 11 against 4+3+6+2 = 15 via the
        // elevator.
        ASEdge[] edges = {
                new ASEdge(1, new Integer[]{1, 2}, 0, 4, 0, 1, 0),
                new ASEdge(2, new Integer[]{2, 3}, 0, 3, 0, 1, 0),
                new ASEdge(3, new Integer[]{2, 4}, 7, 5, 1, 1, 0),
                new ASEdge(4, new Integer[]{3, 4}, 8, 6, 0, 1, 0),
                new ASEdge(5, new Integer[]{4, 5}, 0, 2, 0, 1, 0)};
        PathType[] pathTypes = {new PathType(7, "<svg/>"), new PathType(8, "<svg/>")};
        ASGrid grid = new ASGrid(nodes, edges, pathTypes);
        ASSearch search = new ASSearch(grid);

        print("route 1 -> 5", search.search(1, 5, 1));
        search.shouldBlockEdgeBetweenNodes(grid.getNodeById(2), grid.getNodeById(4), true);
        System.out.println("stairs 2 -> 4 blocked: " + search.isEdgeBlockedBetweenNodes(grid.getNodeById(2), grid.getNodeById(4)));
        // With the stairs blocked from 2 towards 4, the route goes through 3 and the elevator, at
        // cost 15.
        print("route 1 -> 5", search.search(1, 5, 1));
        search.shouldBlockEntryToNode(grid.getNodeById(4), true);
        // The stairs block still holds and 5 is reached only through 4, so this run prints no
        // route.
        print("entry to 4 blocked, route 1 -> 5", search.search(1, 5, 1));
    }

    private static void print(String title, PathPerFloor[] route) {
        System.out.println(title + ":");
        if (route == null) {
            System.out.println("  no route");
            return;
        }
        for (PathPerFloor floor : route) {
            StringBuilder points = new StringBuilder();
            for (ASNode point : floor.points) {
                points.append(' ').append(point.id);
            }
            // A floor part with no path type prints as "-" instead of an id.
            System.out.println("  seq " + floor.seq + " map " + floor.mapId + " nodes" + points
                    + " path type " + (floor.pathType == null ? "-" : floor.pathType.getId()) + " cost " + floor.cost);
        }
    }
}
