/*
 * Plays every level set, numbered groups 0 to 10 and groups -10 and -1, on one PuzzleScreen2 with
 * no drawing thread, sized by Board.size and posting to the main looper. Each level is rebuilt on
 * the same view. Its copied hint moves must finish the board on exactly the last move.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every level file, through App.setGroup: its line count, and each level played by its hint moves
 * through the board's own rules to a finished board, not before the last move.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	@Test
	public void everyLevelIsSolvedByFollowingItsHints() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		PuzzleScreen2 view = new PuzzleScreen2(app);
		view.setHandler(new Handler(Looper.getMainLooper()));
		Board.size(view, 45);
		int[] groups = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, -10, -1 };
		for (int group : groups) {
			app.setGroup(group);
			int count = app.getLevelCount();
			// A numbered group must hold as many levels as App tracks for it; group -1 needs at
			// least 11 and group -10 at least one.
			if (group >= 0)
				assertEquals("levels in group " + group, app.getLevel(group).length, count);
			else
				assertTrue(count >= (group == -1 ? 11 : 1));
			view.setApp(app);
			view.setGroup(group);
			for (int level = 0; level < count; level++) {
				view.setPlaying(true);
				view.buildLevel(level);
				ArrayList<Point> froms = new ArrayList<Point>(view.hintFroms);
				ArrayList<Point> tos = new ArrayList<Point>(view.hintTos);
				assertTrue(froms.size() > 0 && froms.size() == tos.size());
				assertEquals("group " + group + " level " + level, froms.size() - 1, Board.play(view, froms, tos));
			}
		}
	}
}
