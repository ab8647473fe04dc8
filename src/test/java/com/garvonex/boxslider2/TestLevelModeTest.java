/*
 * Round-trips boards and moves through PuzzleScreen2's text form. A board built from a grid of
 * codes is written by getStr as one comma-separated line in row order, loaded as the only entry of
 * App's current level and hint lists, and rebuilt by buildLevel(0). Moves drawn with Board's
 * helpers are recorded as from and to lists and written as a hint line "froms---tos", which
 * loading parses back into hintFroms and hintTos. load fills the lists and then calls setApp, and
 * it must run before buildLevel(0).
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PuzzleScreen2's test-level mode: a board written as a level line and its moves as a hint line. */
@RunWith(RobolectricTestRunner.class)
public class TestLevelModeTest {
	/**
	 * A 7 by 7 grid of codes read row by row; the expected line is the same numbers in the same
	 * order, joined with commas.
	 */
	static final int[][] EVERY_CODE = {
		{ -1, 0, 1, 2, 3, 4, 5 },
		{ 6, 7, 8, 9, 11, 12, 13 },
		{ 14, 15, 16, 21, 22, 23, 24 },
		{ 25, 26, 31, 32, 33, 34, 35 },
		{ 36, 41, 0, 0, 0, 0, 41 },
		{ 100, 101, 102, 200, 0, 0, 100 },
		{ 0, 0, 0, 0, 0, 0, 0 } };

	App app = (App) RuntimeEnvironment.getApplication();
	PuzzleScreen2 view = new PuzzleScreen2(app);

	/** Makes line and hint the current group's only level, as a level file would. */
	private void load(String line, String hint) {
		app.currentLevels.clear();
		app.currentHints.clear();
		app.currentLevels.add(line);
		app.currentHints.add(hint);
		view.setApp(app);
	}

	@Test
	public void boardWrittenByGetStrReadsBackTheSame() {
		view.setApp(app);
		view.buildLevel(EVERY_CODE);
		StringBuilder expected = new StringBuilder();
		for (int[] row : EVERY_CODE)
			for (int code : row)
				expected.append(expected.length() == 0 ? "" : ",").append(code);
		String line = view.getStr();
		assertEquals(expected.toString(), line);

		// In "0,0---0,0" one from point and one to point sit either side of the separator, which
		// is the least a hint line can hold.
		load(line, "0,0---0,0");
		view.buildLevel(0);
		assertEquals(line, view.getStr());
	}

	@Test
	public void movesWrittenAsAHintLineReadBack() throws Exception {
		int[][] rows = new int[7][7];
		rows[0][0] = 102;
		rows[6][6] = 1;
		view.setApp(app);
		view.setHandler(new Handler(Looper.getMainLooper()));
		Board.size(view, 45);
		view.buildLevel(rows);
		String line = view.getStr();
		// Before any move both lists are empty, so the hint line is just the separator.
		assertEquals("---", view.getFroms() + "---" + view.getTos());
		Board.draw(view, Arrays.asList(new Point(0, 0), new Point(1, 0)));
		Board.finishMove(view);
		// This path has three points, but only its ends are kept: from 1,0 and to 2,1, with 1,1
		// dropped.
		Board.draw(view, Arrays.asList(new Point(1, 0), new Point(1, 1), new Point(2, 1)));
		Board.finishMove(view);

		String hint = view.getFroms() + "---" + view.getTos();
		// Points within a list are joined with "-", so two moves give "0,0-1,0" for the froms and
		// "1,0-2,1" for the tos.
		assertEquals("0,0-1,0---1,0-2,1", hint);
		load(line, hint);
		view.buildLevel(0);
		assertEquals(Arrays.asList(new Point(0, 0), new Point(1, 0)), view.hintFroms);
		assertEquals(Arrays.asList(new Point(1, 0), new Point(2, 1)), view.hintTos);
	}
}
