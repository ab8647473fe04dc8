/*
 * Walks the menu path with Robolectric activity controllers. It taps GroupList's first group,
 * builds PuzzleList from the started intent, taps its first row and starts Puzzle through
 * Board.start, so a live drawing thread plays the level's hints. It then checks the stars on the
 * score panel and in App, the list's rows after a resume, and the Next button. Last, it checks
 * that group 2 opens once enough stars are saved.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A level played from the start: GroupList, a group, PuzzleList, a level, Puzzle and back. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	@After
	public void stop() {
		Board.stopAll();
	}

	/**
	 * Down then up at the same time and point reach the view's click handling as a tap.
	 */
	static void tap(View v) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The status rows PuzzleList built: RelativeLayout > LinearLayout row. */
	static View row(PuzzleList list, int i) {
		return ((RelativeLayout) list.levelList.getChildAt(i)).getChildAt(0);
	}

	/** Filled stars on a PuzzleList row, told from the empty ones of the still unplayed last row. */
	static int starsShown(PuzzleList list, int i) {
		// Stars are told apart by Bitmap identity, with the last row's first star as the empty
		// one. This needs that last level unplayed, which holds for group 1's ten rows here.
		Bitmap empty = starBitmap(list, list.levelList.getChildCount() - 1, 0);
		int filled = 0;
		for (int k = 0; k < 3; k++)
			if (starBitmap(list, i, k) != empty)
				filled++;
		return filled;
	}

	static Bitmap starBitmap(PuzzleList list, int i, int k) {
		LinearLayout inner = (LinearLayout) ((LinearLayout) row(list, i)).getChildAt(1);
		ImageView star = (ImageView) ((LinearLayout) inner.getChildAt(1)).getChildAt(k);
		return ((BitmapDrawable) star.getDrawable()).getBitmap();
	}

	@Test
	public void levelOnePlayedFromGroupListOpensLevelTwoAndCountsStars() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		ActivityController<GroupList> groups = Robolectric.buildActivity(GroupList.class).setup();
		tap(groups.get().levelListE.getChildAt(0));
		// getNextStartedActivity only returns the intent, so the test builds each next screen
		// itself.
		Intent toList = shadowOf(groups.get()).getNextStartedActivity();
		assertEquals(PuzzleList.class.getName(), toList.getComponent().getClassName());

		ActivityController<PuzzleList> list = Robolectric.buildActivity(PuzzleList.class, toList).setup();
		assertEquals(10, list.get().levelList.getChildCount());
		tap(row(list.get(), 0));
		Intent toPuzzle = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(Puzzle.class.getName(), toPuzzle.getComponent().getClassName());
		assertEquals(0, toPuzzle.getIntExtra("level", -1));

		Puzzle puzzle = Board.start(Puzzle.class, toPuzzle);
		assertEquals("Level 1 - 1", puzzle.levelText.getText().toString());
		Board.playHints(puzzle.game);
		assertEquals(View.VISIBLE, puzzle.scoreLayout.getVisibility());
		int score = puzzle.game.score;
		assertTrue(score > 0);
		int shown = 0;
		for (int i = 0; i < puzzle.starsLL.getChildCount(); i++) {
			// A shown star is one whose drawable wraps the very Bitmap Puzzle keeps in star.
			BitmapDrawable d = (BitmapDrawable) ((ImageView) puzzle.starsLL.getChildAt(i)).getDrawable();
			if (d.getBitmap() == puzzle.star)
				shown++;
		}
		assertEquals(3, puzzle.starsLL.getChildCount());
		assertEquals(score, shown);
		assertEquals(String.valueOf(score), app.getLevel(0)[0]);

		// Back in the list: level 1 shows its stars and level 2 opens Puzzle.
		list.pause().resume();
		assertEquals(score, starsShown(list.get(), 0));
		assertEquals(0, starsShown(list.get(), 1));
		tap(row(list.get(), 1));
		Intent toLevel2 = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(1, toLevel2.getIntExtra("level", -1));

		// Next on the panel loads level 2.
		puzzle.nextButton.performClick();
		assertEquals(1, puzzle.game.getLevel());
		assertEquals("Level 1 - 2", puzzle.levelText.getText().toString());
		assertEquals(View.GONE, puzzle.scoreLayout.getVisibility());

		// GroupList shows group 1's progress; with starsNeeded[1] stars saved, group 2 opens.
		groups.pause().resume();
		// Group 1's card counts this level's stars, and group 2 is still locked.
		assertEquals(score, ((GroupCategory) groups.get().levelListE.getChildAt(0)).stars);
		assertTrue(((GroupCategory) groups.get().levelListE.getChildAt(1)).locked);
		// loadData reloads saved progress before the loop writes over it.
		app.loadData();
		// Fills levels 1, 2 and so on with up to 3 stars each until the total reaches
		// starsNeeded[1]. With a need of 10 and a score of 3, levels 1, 2 and 3 get 3, 3 and 1.
		for (int i = 1, need = app.starsNeeded[1] - score; need > 0; i++, need -= 3)
			app.getLevel(0)[i] = String.valueOf(Math.min(3, need));
		app.saveData();
		groups.pause().resume();
		GroupCategory two = (GroupCategory) groups.get().levelListE.getChildAt(1);
		assertFalse(two.locked);
		tap(two);
		Intent toGroup2 = shadowOf(groups.get()).getNextStartedActivity();
		assertEquals(1, toGroup2.getIntExtra("group", -1));
		// Group 2 is index 1 in the intent, and its list is titled Seeing Stars.
		ActivityController<PuzzleList> list2 = Robolectric.buildActivity(PuzzleList.class, toGroup2).setup();
		assertEquals("Seeing Stars", ((TextView) list2.get().findViewById(R.id.textView1)).getText().toString());
	}
}
