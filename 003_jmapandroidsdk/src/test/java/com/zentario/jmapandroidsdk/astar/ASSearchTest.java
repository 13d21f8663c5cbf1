/*
 * Checks ASSearch on a two-floor grid that is rebuilt before each test. It covers how the cheapest
 * route is split into per-floor parts with cumulative costs, how the accessibility limit removes
 * edges, and how edge, entry and exit blocks change the result and are undone.
 */
package com.zentario.jmapandroidsdk.astar;

import com.zentario.jmapandroidsdk.components.PathType;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ASSearchTest {
    /**
     * The stairs and elevator ids are the ones given to the two PathType objects, so a part's
     * pathType can be checked by identity with assertSame.
     */
    private static final int WALK = 0;
    private static final int STAIRS = 7;
    private static final int ELEVATOR = 8;

    private PathType stairs = new PathType(STAIRS, "<svg/>");
    private PathType elevator = new PathType(ELEVATOR, "<svg/>");
    private ASGrid grid;
    private ASSearch search;

    /**
     * Floor 10 (z 0): nodes 1, 2, 3; floor 20 (z 100): nodes 4, 5; node 6 has no edges.
     * Stairs 2-4 (accessibility 2), elevator 3-4 (accessibility 0); 1-3 direct costs more than 1-2-3.
     */
    @Before
    public void setUp() {
        ASNode[] nodes = {new ASNode(1, 10, 0), new ASNode(2, 10, 0), new ASNode(3, 10, 0),
                new ASNode(4, 20, 100), new ASNode(5, 20, 100), new ASNode(6, 20, 100)};
        ASEdge[] edges = {
                new ASEdge(1, new Integer[]{1, 2}, WALK, 2, 0, 1, 0),
                new ASEdge(2, new Integer[]{2, 3}, WALK, 2, 0, 1, 0),
                new ASEdge(3, new Integer[]{1, 3}, WALK, 10, 0, 1, 0),
                new ASEdge(4, new Integer[]{2, 4}, STAIRS, 3, 2, 1, 0),
                new ASEdge(5, new Integer[]{3, 4}, ELEVATOR, 6, 0, 1, 0),
                new ASEdge(6, new Integer[]{4, 5}, WALK, 2, 0, 1, 0)};
        grid = new ASGrid(nodes, edges, new PathType[]{stairs, elevator});
        search = new ASSearch(grid);
    }

    /**
     * Turns a part's points into ids, so whole node sequences can be compared with
     * assertArrayEquals.
     */
    private static int[] ids(ASNode[] points) {
        int[] ids = new int[points.length];
        for (int i = 0; i < points.length; i++) {
            ids[i] = points[i].id;
        }
        return ids;
    }

    private ASNode node(int id) {
        return grid.getNodeById(id);
    }

    @Test
    public void searchSplitsCheapestRoutePerFloor() {
        // With limit 2 the stairs are allowed: 1-2 costs 2 and 2-4 costs 3, so the floor 10 part
        // ends at cost 5 with the stairs as its path type, and adding 4-5 gives 7 on floor 20. The
        // elevator route would cost 2+2+6+2 = 12.
        PathPerFloor[] route = search.search(1, 5, 2);

        assertEquals(2, route.length);
        assertArrayEquals(new int[]{1, 2}, ids(route[0].points));
        assertEquals(10, route[0].mapId);
        assertEquals(0, route[0].seq);
        assertSame(stairs, route[0].pathType);
        assertEquals(5f, route[0].cost, 0f);
        assertArrayEquals(new int[]{4, 5}, ids(route[1].points));
        assertEquals(20, route[1].mapId);
        assertEquals(1, route[1].seq);
        assertEquals(7f, route[1].cost, 0f);

        // The points are snapshots: a later search does not rewrite them.
        search.search(5, 1, 2);
        assertEquals(5f, route[1].points[0].g, 0f);
    }

    @Test
    public void searchEndingWithFloorChangeGivesLastNodeItsFloor() {
        // The route ends on the far node of the stairs, so the floor 20 part holds node 4 alone.
        PathPerFloor[] route = search.search(1, 4, 2);

        assertEquals(2, route.length);
        assertArrayEquals(new int[]{4}, ids(route[1].points));
        assertEquals(20, route[1].mapId);
        assertEquals(1, route[1].seq);
    }

    @Test
    public void searchSkipsEdgesAboveMaxAccessibility() {
        // Limit 0 drops the stairs (accessibility 2). That leaves 1-2-3 on floor 10, which costs 4
        // against 10 for the direct edge, then the elevator, for 12 in all.
        PathPerFloor[] route = search.search(1, 5, 0);

        assertArrayEquals(new int[]{1, 2, 3}, ids(route[0].points));
        assertSame(elevator, route[0].pathType);
        assertEquals(12f, route[1].cost, 0f);
    }

    @Test
    public void blockingChangesRouteAndUnblockingRestoresIt() {
        search.shouldBlockEdgeBetweenNodes(node(2), node(4), true);
        assertTrue(search.isEdgeBlockedBetweenNodes(node(2), node(4)));
        // Blocking is per direction: 2 to 4 is blocked while 4 to 2 is not.
        assertFalse(search.isEdgeBlockedBetweenNodes(node(4), node(2)));
        assertSame(elevator, search.search(1, 5, 2)[0].pathType);

        search.shouldBlockEdgeBetweenNodes(node(2), node(4), false);
        assertSame(stairs, search.search(1, 5, 2)[0].pathType);

        // Entry to 4 blocked: 5 is cut off, but moves out of 4 stay open.
        search.shouldBlockEntryToNode(node(4), true);
        assertNull(search.search(1, 5, 2));
        assertEquals(2, search.search(4, 1, 2).length);
        search.shouldBlockEntryToNode(node(4), false);

        // Exit from 4 blocked: 4 is reached, nothing goes on from it.
        search.shouldBlockExitFromNode(node(4), true);
        assertNull(search.search(1, 5, 2));
        assertArrayEquals(new int[]{4}, ids(search.search(1, 4, 2)[1].points));
        search.shouldBlockExitFromNode(node(4), false);

        // Once every block is lifted, the stairs route and its cost of 7 come back, so unblocking
        // leaves nothing behind.
        assertEquals(7f, search.search(1, 5, 2)[1].cost, 0f);
    }

    @Test
    public void searchWithoutRouteReturnsNull() {
        // A start equal to the goal gives null rather than a one-node route; node 6 has no edges,
        // so it cannot be reached.
        assertNull(search.search(1, 1, 2));
        assertNull(search.search(1, 6, 2));
    }
}
