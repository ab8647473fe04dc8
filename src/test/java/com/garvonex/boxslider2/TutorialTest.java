/*
 * Walks from GroupList's tutorial row through TutList into Tutorial, checking the intent each hop
 * starts; tutorialRow returns the intent for the chosen tutorial, which carries group -1. One test
 * draws an off-hint path and then the hinted one, and another plays the last tutorial through its
 * hints and checks that the final Continue closes the activity. A third lays out every list screen
 * on a small screen and checks that each title fits above its scroll view. stop runs Board.stopAll
 * after each test.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tutorial from GroupList's first row: TutList, then Tutorial in its guided mode. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@After
	public void stop() {
		Board.stopAll();
	}

	private static Intent tutorialRow(int row) {
		GroupList groups = Robolectric.buildActivity(GroupList.class).setup().get();
		PlayTest.tap(groups.levelListT.getChildAt(0));
		Intent toList = shadowOf(groups).getNextStartedActivity();
		assertEquals(TutList.class.getName(), toList.getComponent().getClassName());

		TutList list = Robolectric.buildActivity(TutList.class, toList).setup().get();
		assertEquals("Learning The Ropes", ((TextView) list.findViewById(R.id.textView1)).getText().toString());
		// Eleven tutorial rows labelled "Tutorial 1" to "Tutorial 11"; row is counted from zero,
		// so row 1 is "Tutorial 2".
		assertEquals(11, list.levelList.getChildCount());
		assertEquals("Tutorial " + (row + 1), ((TextView) list.levelList.getChildAt(row)).getText().toString());
		list.levelList.getChildAt(row).performClick();
		Intent toTutorial = shadowOf(list).getNextStartedActivity();
		assertEquals(Tutorial.class.getName(), toTutorial.getComponent().getClassName());
		// The default is 0, so reading -1 proves the extra was put there.
		assertEquals(-1, toTutorial.getIntExtra("group", 0));
		return toTutorial;
	}

	@Test
	public void hintedPathCompletesTheLevelAndOtherPathsAreRefused() throws Exception {
		Tutorial tutorial = Board.start(Tutorial.class, tutorialRow(1));
		assertEquals("Tutorial 2", tutorial.levelText.getText().toString());
		tutorial.findViewById(R.id.okbutton).performClick();
		// The ok button must close the ani view before any move is drawn.
		assertEquals(View.GONE, tutorial.findViewById(R.id.ani).getVisibility());

		PuzzleScreen2 game = tutorial.game;
		Point from = game.hintFroms.get(0), to = game.hintTos.get(0);
		// The board is saved as a string so the refused move can be shown to leave every cell as
		// it was.
		String board = game.getStr();
		// Ending at 1,0 would also line up three, but it is not the hinted move.
		Board.draw(game, Board.path(game, from, new Point(1, 0)));
		Board.awaitMove(game);
		// A refused move leaves the board string unchanged and the move counter at zero.
		assertEquals(board, game.getStr());
		assertEquals(0, game.getMoves());

		// The path from the first hinted from point to the first hinted to point finishes the
		// level.
		Board.draw(game, Board.path(game, from, to));
		Board.awaitMove(game);
		assertEquals(View.VISIBLE, tutorial.scoreLayout.getVisibility());
		// A finished tutorial level shows three stars and scores 3.
		assertEquals(3, tutorial.starsLL.getChildCount());
		assertEquals(3, game.score);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h470dp")
	public void listTitlesShowWholeAboveTheirLists() {
		App app = (App) RuntimeEnvironment.getApplication();
		List<Activity> lists = new ArrayList<Activity>();
		lists.add(Robolectric.buildActivity(TutList.class).setup().get());
		// One PuzzleList for each group, plus the TutList added above.
		for (int group = 0; group < app.groupNames.length; group++)
			lists.add(Robolectric.buildActivity(PuzzleList.class, new Intent().putExtra("group", group)).setup().get());
		for (Activity list : lists) {
			TextView title = list.findViewById(R.id.textView1);
			// The failure message names the title and its line count, so a failure shows which
			// screen overflowed.
			String shown = title.getText() + " on " + title.getLineCount() + " lines";
			// The text layout being no taller than the view means no wrapped line is clipped.
			assertTrue(shown, title.getLayout().getHeight() <= title.getHeight());
			// The scroll view must start at or below the title's bottom edge so the list does not
			// cover it.
			assertTrue(shown, list.findViewById(R.id.scrollView1).getTop() >= title.getBottom());
		}
	}

	@Test
	public void continueAfterTheLastLevelClosesTheTutorial() throws Exception {
		// Row 10 is the last of the eleven tutorials.
		Tutorial tutorial = Board.start(Tutorial.class, tutorialRow(10));
		PuzzleScreen2 game = tutorial.game;
		Board.playHints(game);
		assertEquals(View.VISIBLE, tutorial.scoreLayout.getVisibility());
		tutorial.nextButton.performClick();
		// Idling the main looper runs the work the click posted before the score panel and buttons
		// are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tutorial.scoreLayout.getVisibility());
		assertEquals(View.GONE, tutorial.backButton.getVisibility());
		// On the last level the next button reads "Continue" and back is hidden; a second click
		// then finishes the activity.
		assertEquals("Continue", tutorial.nextButton.getText().toString());
		tutorial.nextButton.performClick();
		assertTrue(tutorial.isFinishing());
	}
}
