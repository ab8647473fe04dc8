/*
 * Tests GridModifier's rules on a 7 by 7 board held in three parallel structures it is built over:
 * a grid of boxes, a floor of FloorType, and a PathFinder whose open cells must track the other
 * two. board rebuilds the grid and floor from character rows and gives the rules fresh painters
 * and a break animation, so a test may call it more than once. assertBroken and assertFloor check
 * all three structures for one cell after a rule has run. Each test calls one rule (checkThrees,
 * checkSpecials, isGoodMove or isOver) and then checks the cells it should have changed.
 */
package com.garvonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.garvonex.boxslider2.entities.Bomb;
import com.garvonex.boxslider2.entities.BoxColor;
import com.garvonex.boxslider2.entities.Broken;
import com.garvonex.boxslider2.entities.Empty;
import com.garvonex.boxslider2.entities.Floor;
import com.garvonex.boxslider2.entities.FloorPainter;
import com.garvonex.boxslider2.entities.FloorType;
import com.garvonex.boxslider2.entities.FreeMove;
import com.garvonex.boxslider2.entities.GameObject;
import com.garvonex.boxslider2.entities.HalfBroken;
import com.garvonex.boxslider2.entities.Heal;
import com.garvonex.boxslider2.entities.Magic;
import com.garvonex.boxslider2.entities.PaintBomb;
import com.garvonex.boxslider2.entities.Regular;
import com.garvonex.boxslider2.entities.Star;
import com.garvonex.boxslider2.entities.Teleporter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GridModifier's rules, grouped by rule. */
@RunWith(RobolectricTestRunner.class)
public class GridModifierTest {
	/**
	 * Indexed [x][y], column first, while the strings passed to board are indexed by row y and
	 * then character x.
	 */
	GameObject[][] grid = new GameObject[7][7];
	FloorType[][] floor = new FloorType[7][7];
	PathFinder finder = new PathFinder();
	/**
	 * The rules work on these same arrays and this finder, so board's writes reach them without
	 * any setter.
	 */
	GridModifier rules = new GridModifier(grid, floor, finder, new SoundPlayer(RuntimeEnvironment.getApplication()));

	/**
	 * Rows top to bottom, a character a cell: . floor, R G B Y red, green, blue and yellow boxes,
	 * r g red and green star boxes, h a red star box on half-broken floor, M magic, X bomb, H heal,
	 * P red paint bomb, F free-move, # broken, ~ half-broken, q red and p blue floor painters, T a
	 * teleporter.
	 */
	private void board(String... rows) {
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		rules.setExplosionPainter(new ParticlePainter(bmp, 10, 5));
		rules.setHealPainter(new ParticlePainter(bmp, 10, 5));
		rules.setPaintPainter(new ParticlePainter(bmp, 10, 5, true));
		rules.setBreakAnimation(new AnimationStation(new Bitmap[] { bmp }, 10));
		rules.clear();
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 7; x++) {
				// Missing rows and short rows are padded with plain floor, so board("X......")
				// leaves every other cell as empty floor.
				char c = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				floor[x][y] = c == '#' ? new Broken() : c == '~' || c == 'h' ? new HalfBroken()
						: c == 'q' || c == 'p' ? new FloorPainter() : c == 'T' ? new Teleporter() : new Floor();
				if (c == 'q')
					floor[x][y].setColor(BoxColor.RED);
				if (c == 'p')
					floor[x][y].setColor(BoxColor.BLUE);
				grid[x][y] = "RGBY".indexOf(c) >= 0 ? new Regular() : "rgh".indexOf(c) >= 0 ? new Star()
						: c == 'M' ? new Magic() : c == 'X' ? new Bomb() : c == 'H' ? new Heal()
						: c == 'P' ? new PaintBomb() : c == 'F' ? new FreeMove() : new Empty();
				// 'R', 'G', 'B' and 'Y' give indexes 0 to 3. For 'r', 'g' and 'h' the index modulo
				// 2 applies, giving 0 red, 1 green and 2 % 2 = 0 red. 'P' is red, and any other
				// character gives -1 and gets no colour.
				int colour = "RGBY".indexOf(c) >= 0 ? "RGBY".indexOf(c) : "rgh".indexOf(c) >= 0 ? "rgh".indexOf(c) % 2 : c == 'P' ? 0 : -1;
				if (colour >= 0)
					grid[x][y].setColor(new BoxColor[] { BoxColor.RED, BoxColor.GREEN, BoxColor.BLUE, BoxColor.YELLOW }[colour]);
				// Any cell holding a box, or standing on broken floor, is closed in the finder.
				if (!(grid[x][y] instanceof Empty) || floor[x][y] instanceof Broken)
					finder.closeSpace(x, y);
			}
		}
	}

	private void assertBroken(int x, int y) {
		assertTrue(grid[x][y] instanceof Empty);
		assertTrue(floor[x][y] instanceof Broken);
		// A broken cell must also be closed in the finder.
		assertFalse(finder.isOpen(x, y));
	}

	private void assertFloor(int x, int y, BoxColor colour) {
		assertTrue(grid[x][y] instanceof Empty);
		assertTrue(floor[x][y] instanceof Floor);
		assertEquals(colour, floor[x][y].getColor());
		// A cell left as floor must be open again in the finder.
		assertTrue(finder.isOpen(x, y));
	}

	@Test
	public void threesOfRegularStarAndMagicBoxesClearInRowsAndColumns() {
		// Red in row 0, green down column 0 in rows 1 to 3, and R M R in row 4 should clear, with
		// magic counted as a match; B G B in row 6 and Y B Y down column 6 have no three of one
		// colour.
		board("RRR....",
			  "G.....Y",
			  "G.....B",
			  "G.....Y",
			  "RMR....",
			  ".......",
			  "BGB....");
		rules.checkThrees();
		for (int x = 0; x < 3; x++) {
			assertBroken(x, 0);
			assertBroken(x, 4);
		}
		for (int y = 1; y < 4; y++)
			assertBroken(0, y);
		// Boxes in lines of mixed colours stay in place.
		assertTrue(grid[0][6] instanceof Regular);
		assertTrue(grid[1][6] instanceof Regular);
		assertTrue(grid[6][1] instanceof Regular);
	}

	@Test
	public void matchedStarBoxBecomesFloorOfItsColourOrBreaksThroughHalfBroken() {
		// In row 0 the two red star boxes become red floor and the plain red box between them
		// breaks. In column 0 the three green stars become green floor. In row 6 the star on
		// half-broken floor at 1,6 breaks through.
		board("rRr....",
			  ".......",
			  "g......",
			  "g......",
			  "g......",
			  ".......",
			  "rhr....");
		rules.checkThrees();
		assertFloor(0, 0, BoxColor.RED);
		assertBroken(1, 0);
		assertFloor(2, 0, BoxColor.RED);
		assertFloor(0, 3, BoxColor.GREEN);
		assertBroken(1, 6);
		assertFloor(2, 6, BoxColor.RED);
	}

	@Test
	public void bombBreaksEmptyNeighboursAndClearsBoxesButNotFreeMove() {
		// Bomb at 1,1, free-move at 1,0, green box at 2,1. The bomb cell and its empty neighbours
		// at 0,1 and 1,2 break, the green box clears to green floor, and the free-move box stays.
		board(".F.....",
			  ".XG....",
			  ".......");
		rules.checkSpecials(1, 1);
		assertBroken(1, 1);
		assertBroken(0, 1);
		assertBroken(1, 2);
		assertFloor(2, 1, BoxColor.GREEN);
		assertTrue(grid[1][0] instanceof FreeMove);
	}

	@Test
	public void healBoxMendsBrokenAndHalfBrokenFloorsAroundIt() {
		// Heal at 0,1 mends half-broken 0,0 and broken 1,1 and 0,2 to plain floor; broken 1,0 lies
		// diagonal to it and stays broken.
		board("~#.....",
			  "H#.....",
			  "#......");
		rules.checkSpecials(0, 1);
		assertFloor(0, 1, BoxColor.REGULAR);
		assertFloor(0, 0, BoxColor.REGULAR);
		assertFloor(1, 1, BoxColor.REGULAR);
		assertFloor(0, 2, BoxColor.REGULAR);
		assertBroken(1, 0);
	}

	@Test
	public void paintBombRecoloursItsFloorAndTheBoxesAndFloorsNextToIt() {
		// Red paint bomb at 1,1, blue box at 1,0, green box at 0,1. Its own floor and the empty
		// floors at 2,1 and 1,2 turn red, both neighbouring boxes turn red, and so does the floor
		// under the green box.
		board(".B.....",
			  "GP.....",
			  ".......");
		rules.checkSpecials(1, 1);
		assertFloor(1, 1, BoxColor.RED);
		assertFloor(2, 1, BoxColor.RED);
		assertFloor(1, 2, BoxColor.RED);
		assertEquals(BoxColor.RED, grid[0][1].getColor());
		assertEquals(BoxColor.RED, floor[0][1].getColor());
		assertEquals(BoxColor.RED, grid[1][0].getColor());
	}

	/**
	 * Reads flat x,y pairs, so path(2, 3, 2, 2) is 2,3 then 2,2; an odd count of numbers throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ArrayList<Point> path(int... xy) {
		ArrayList<Point> p = new ArrayList<Point>();
		for (int i = 0; i < xy.length; i += 2)
			p.add(new Point(xy[i], xy[i + 1]));
		return p;
	}

	@Test
	public void goodMoveRules() {
		board("RR.....",
			  ".......",
			  ".......",
			  "..R....");
		// Red from 2,3 up to 2,0 completes R R at 0,0 and 1,0, so it is accepted; a single step to
		// 3,3 lines nothing up and is refused.
		assertTrue(rules.isGoodMove(path(2, 3, 2, 2, 2, 1, 2, 0)));
		assertFalse(rules.isGoodMove(path(2, 3, 3, 3)));

		// A path ending on a teleporter is refused even where it would line up three.
		board("RRT....",
			  ".......",
			  ".......",
			  "..R....");
		assertFalse(rules.isGoodMove(path(2, 3, 2, 2, 2, 1, 2, 0)));

		// A special box may go anywhere.
		board("X......");
		assertTrue(rules.isGoodMove(path(0, 0, 1, 0)));

		// The floor painter nearest the end of the path colours the box.
		board("RR.....",
			  "..q....",
			  "..p....",
			  "..G....");
		// The path crosses blue p at 2,2 and then red q at 2,1, so red is last before 2,0 and
		// completes the red row.
		assertTrue(rules.isGoodMove(path(2, 3, 2, 2, 2, 1, 2, 0)));
		// isGoodMove only judges the move: the box at 2,3 is still green afterwards.
		assertEquals(BoxColor.GREEN, grid[2][3].getColor());
		board("RR.....",
			  "..p....",
			  "..q....",
			  "..G....");
		// With the painters swapped, blue is last before 2,0, and blue next to R R lines nothing
		// up.
		assertFalse(rules.isGoodMove(path(2, 3, 2, 2, 2, 1, 2, 0)));
	}

	@Test
	public void isOverIgnoresFreeMoveBoxes() {
		board("F.....F");
		// A board holding only free-move boxes counts as over; one regular box keeps it going.
		assertTrue(rules.isOver());
		board("F.....R");
		assertFalse(rules.isOver());
	}
}
