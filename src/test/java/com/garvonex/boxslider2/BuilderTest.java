/*
 * Checks Builder.buildPuzzle on three counts. A built 7×7 level has three star spots and is
 * finished by exactly its own last recorded move. An asked teleporter count above six still
 * returns six pairs. Asking for two pairs yields four teleporter cells in each of 60 builds. The
 * solving check plays the moves through Board.play on a view that Board.size sizes, with no
 * drawing thread.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.garvonex.utils.Builder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Builder.buildPuzzle, the level generator the level files were made with. */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

	@Test
	public void builtLevelHasThreeStarSpotsAndItsMovesSolveIt() throws Exception {
		ArrayList<Point> cells = new ArrayList<Point>(), moves = new ArrayList<Point>();
		// The build fills cells and moves, one start cell and one target per move, in play order.
		int[][] level = new Builder().buildPuzzle(3, 0, 0, 0, false, false, cells, moves);
		assertEquals(7, level.length);
		int stars = 0;
		for (int[] row : level) {
			assertEquals(7, row.length);
			for (int code : row)
				if (code == 200)
					stars++;
		}
		assertEquals(3, stars);

		// Builder's x,y are the board's y,x.
		ArrayList<Point> froms = new ArrayList<Point>(), tos = new ArrayList<Point>();
		for (int i = 0; i < cells.size(); i++) {
			froms.add(new Point(cells.get(i).y, cells.get(i).x));
			tos.add(new Point(moves.get(i).y, moves.get(i).x));
		}
		assertTrue(froms.size() > 0);
		App app = (App) RuntimeEnvironment.getApplication();
		PuzzleScreen2 view = new PuzzleScreen2(app);
		view.setApp(app);
		view.setHandler(new Handler(Looper.getMainLooper()));
		Board.size(view, 45);
		view.buildLevel(level);
		// play returns the index of the move that finished the board, so froms.size() - 1 means it
		// ended on the last move and no sooner.
		assertEquals(froms.size() - 1, Board.play(view, froms, tos));
	}

	@Test
	public void teleporterCountAboveSixIsHeldToSix() throws InterruptedException {
		// Seven pairs or more could never pass Builder's checks, so without the cap it never returns.
		final int[][][] built = new int[1][][];
		// The build runs on a daemon thread joined for 30 seconds, so a build that never returns
		// fails on the null check and does not keep the JVM alive.
		Thread build = new Thread(() -> built[0] = new Builder().buildPuzzle(1, 9, 0, 0, false, false,
				new ArrayList<Point>(), new ArrayList<Point>()));
		build.setDaemon(true);
		build.start();
		build.join(30000);
		int[][] level = built[0];
		assertNotNull(level);
		// Codes 41 to 49 index colours 1 to 9; each colour must show on zero or two cells.
		int[] perColour = new int[10];
		for (int[] row : level)
			for (int code : row)
				if (code > 40 && code < 50)
					perColour[code - 40]++;
		int pairs = 0;
		for (int n : perColour) {
			assertTrue(n == 0 || n == 2);
			pairs += n / 2;
		}
		assertEquals(6, pairs);
	}

	@Test
	public void everyAskedTeleporterPairIsBuilt() {
		// Colours run 1 to 6: a pair of colour 0 would be left as plain floor.
		for (int n = 0; n < 60; n++) {
			int[][] level = new Builder().buildPuzzle(1, 2, 0, 2, false, false, new ArrayList<Point>(),
					new ArrayList<Point>());
			int teleporters = 0;
			for (int[] row : level)
				for (int code : row)
					if (code > 40 && code < 47)
						teleporters++;
			assertEquals("build " + n, 4, teleporters);
		}
	}
}
