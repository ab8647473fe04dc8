/*
 * Checks PathFinder's routes: setStart fixes the origin, setEnd returns the list of points to a
 * target, and getDistance gives the cost to a cell. Closed cells are routed around, and combined
 * cells act as one, so stepping onto either reaches the other.
 */
package com.garvonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PathFinder's Dijkstra over Vertex and Edge. */
@RunWith(RobolectricTestRunner.class)
public class PathFinderTest {

	@Test
	public void shortestRouteGoesAroundClosedCells() {
		PathFinder finder = new PathFinder();
		// A wall down column 1 with its gap at the bottom.
		for (int y = 0; y < 6; y++)
			finder.closeSpace(1, y);
		finder.setStart(0, 0);
		ArrayList<Point> path = finder.setEnd(2, 0);
		// Six steps down column 0, two across row 6, and six up column 2 make 14, so the path
		// holds 15 points, with 1,6 eighth at index 7.
		assertEquals(14.0, finder.getDistance(2, 0), 0);
		assertEquals(15, path.size());
		assertEquals(new Point(0, 0), path.get(0));
		assertEquals(new Point(1, 6), path.get(7));
		for (Point p : path)
			assertFalse(p.x == 1 && p.y < 6);
	}

	@Test
	public void unreachableTargetGivesAPathOfItselfAlone() {
		PathFinder finder = new PathFinder();
		// With no start set, the returned path holds only the target itself.
		assertEquals(Collections.singletonList(new Point(3, 4)), finder.setEnd(3, 4));
	}

	@Test
	public void combinedTeleportersLetARouteJumpBetweenThem() {
		PathFinder finder = new PathFinder();
		finder.combine(0, 0, 6, 6);
		finder.setStart(1, 0);
		// From 1,0 one step onto 0,0 arrives at 6,6, and one more step reaches 5,6, for a distance
		// of 2; the path lists 6,6 rather than 0,0 as its middle point.
		assertEquals(2.0, finder.getDistance(5, 6), 0);
		ArrayList<Point> path = finder.setEnd(5, 6);
		assertEquals(3, path.size());
		assertEquals(new Point(6, 6), path.get(1));
	}
}
