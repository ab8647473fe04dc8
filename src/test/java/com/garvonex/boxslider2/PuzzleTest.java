/*
 * Tests Puzzle's controls on a screen started by Board.start, with a live drawing thread. Most
 * tests swap in a hand-built grid through buildLevel, given as rows whose first index is the
 * board's y. They move boxes with Board.draw and Board.awaitMove and read the board back with
 * getStr. Two tests stage races between a move under way and undo: one through a floor whose copy
 * waits on the move, one through an explosion painter that starts undo. stop ends every started
 * screen after each test, and field reaches private members by reflection.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.garvonex.boxslider2.entities.Floor;
import com.garvonex.boxslider2.entities.FloorType;
import com.garvonex.utils.ParticlePainter;
import com.garvonex.utils.SecondThread;
import com.garvonex.utils.SoundPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/** Puzzle's in-level controls, as the screen joins them to the board. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
	App app = (App) RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		Board.stopAll();
	}

	private static Puzzle puzzle(int level) throws InterruptedException {
		// The level index in group 0 goes in the intent that Puzzle reads.
		return Board.start(Puzzle.class, new Intent().putExtra("level", level).putExtra("group", 0));
	}

	/** A free-move box at 0,0 beside a star spot, and a red box so the board is not over. */
	private static int[][] freeMoveLevel() {
		// rows[y][x]: the 102 box is at 0,0 and the star spot at 1,0, the cell the first slide
		// moves it onto.
		int[][] rows = new int[7][7];
		rows[0][0] = 102;
		rows[0][1] = 200;
		rows[6][6] = 1;
		return rows;
	}

	private static void slide(PuzzleScreen2 game, Point from, Point to) throws InterruptedException {
		Board.draw(game, Arrays.asList(from, to));
		Board.awaitMove(game);
	}

	@Test
	public void undoTakesBackUpToFiveMovesWithFloorAndStars() throws Exception {
		Puzzle puzzle = puzzle(0);
		PuzzleScreen2 game = puzzle.game;
		game.buildLevel(freeMoveLevel());
		((FloorType[][]) field(PuzzleScreen2.class, "floorGrid").get(game))[0][6] = new WatchedFloor(game);
		// The WatchedFloor just placed makes each undo snapshot, which copies the floor grid, wait
		// on a move under way; before any move, undo is off.
		assertFalse(puzzle.undoButton.isEnabled());
		String afterFirst = null;
		// Six one-cell slides carry the box from x 0 to x 6, and the undo button is on after each.
		for (int x = 0; x < 6; x++) {
			slide(game, new Point(x, 0), new Point(x + 1, 0));
			assertTrue(puzzle.undoButton.isEnabled());
			if (x == 0)
				afterFirst = game.getStr();
		}
		assertEquals(0, game.stars.size());
		// Only five undos are available after six moves, so the board ends as it was after the
		// first slide, with the star spot taken.
		for (int i = 0; i < 5; i++) {
			assertTrue(puzzle.undoButton.isEnabled());
			puzzle.undoButton.performClick();
		}
		assertFalse(puzzle.undoButton.isEnabled());
		assertEquals(afterFirst, game.getStr());
		assertTrue(afterFirst.startsWith("101,102,"));
		// Twenty slide-and-undo rounds must each return exactly to that state, with the
		// WatchedFloor making each snapshot race the move.
		for (int i = 0; i < 20; i++) {
			slide(game, new Point(1, 0), new Point(2, 0));
			puzzle.undoButton.performClick();
			assertEquals("undo " + i, afterFirst, game.getStr());
		}
	}

	@Test
	public void undoDuringAMatchWaitsForTheMoveToSettle() throws Exception {
		Puzzle puzzle = puzzle(0);
		final PuzzleScreen2 game = puzzle.game;
		// Red boxes sit at 0,0 and 1,0 in row 0 and a third at 2,2; drawing that one up to 2,0
		// lines up three. The 2 at 6,6 is another colour.
		int[][] rows = new int[7][7];
		rows[0][0] = 1;
		rows[0][1] = 1;
		rows[2][2] = 1;
		rows[6][6] = 2;
		game.buildLevel(rows);
		String start = game.getStr();
		final Thread[] undo = new Thread[1];
		// The player taps undo as the move's last step clears the three it lined up.
		game.gridModifier.setExplosionPainter(new ParticlePainter(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 10, 5) {
			@Override
			public void add(int x, int y) {
				if (undo[0] == null)
					undo[0] = SecondThread.run(game::undo);
				super.add(x, y);
			}
		});
		Board.draw(game, Arrays.asList(new Point(2, 2), new Point(2, 1), new Point(2, 0)));
		Board.awaitMove(game);
		// After joining undo, the board must be back at the start, so undo waited for the move and
		// the match to settle.
		undo[0].join();
		assertEquals(start, game.getStr());
	}

	@Test
	public void aLevelReportKeepsTheStoredMaximumAndTheGroupsProgress() throws Exception {
		// Level 1 of group 1 is saved at 2 stars, and maxLevel1 is stored as 6 before the screen
		// starts.
		app.getLevel(1)[1] = "2";
		app.saveData();
		SharedPreferences prefs = app.getSharedPreferences(App.PREFS_NAME, 0);
		prefs.edit().putInt("maxLevel1", 6).commit();
		Puzzle puzzle = Board.start(Puzzle.class, new Intent().putExtra("level", 1).putExtra("group", 1));
		// Message 9 with args 0 and 1 is handled when idle runs the main looper; afterwards
		// maxLevel1 must still be 6 and the level still 2.
		puzzle.handler.obtainMessage(9, 0, 1).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, prefs.getInt("maxLevel1", 0));
		app.loadData();
		assertEquals("2", app.getLevel(1)[1]);
	}

	/**
	 * While its copy is taken for undo, gives the drawing thread time to step a move that is
	 * already under way, so a snapshot taken after the move starts is caught every time.
	 */
	private static class WatchedFloor extends Floor {
		final PuzzleScreen2 game;

		WatchedFloor(PuzzleScreen2 game) {
			this.game = game;
		}

		@Override
		public FloorType copy() {
			// Records the selected cell at the time of the copy. The wait ends when the move
			// stops, the selection changes or a second passes.
			int x = game.selectedX, y = game.selectedY;
			long end = System.currentTimeMillis() + 1000;
			while (game.moving && game.selectedX == x && game.selectedY == y && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					break;
				}
			}
			// Returns a new WatchedFloor, so the copies in the snapshot wait in turn.
			return new WatchedFloor(game);
		}
	}

	@Test
	public void restartRebuildsAndCountsAttemptsOnlyAfterAMove() throws Exception {
		Puzzle puzzle = puzzle(0);
		PuzzleScreen2 game = puzzle.game;
		game.buildLevel(freeMoveLevel());
		String start = game.getStr();
		// A restart before any move leaves attempts at 0.
		puzzle.refresh.performClick();
		assertEquals(0, game.getAttempts());
		slide(game, new Point(0, 0), new Point(0, 1));
		assertNotEquals(start, game.getStr());
		// After a move, restart rebuilds the start grid and counts one attempt.
		puzzle.refresh.performClick();
		assertEquals(start, game.getStr());
		assertEquals(1, game.getAttempts());

		// With 99 attempts and a move made, restart offers a hint and stops play. Declining
		// resumes play, and the next restart with a move offers no hint.
		game.attempts = 99;
		game.moves = 1;
		puzzle.refresh.performClick();
		assertEquals(View.VISIBLE, puzzle.hintLayout.getVisibility());
		assertFalse(game.playing);
		puzzle.hintNo.performClick();
		assertEquals(View.GONE, puzzle.hintLayout.getVisibility());
		assertTrue(game.playing);
		game.moves = 1;
		puzzle.refresh.performClick();
		assertEquals(View.GONE, puzzle.hintLayout.getVisibility());
	}

	@Test
	public void hintShowsTheNextMoveOrOffersToUnlockIt() throws Exception {
		Puzzle puzzle = puzzle(0);
		PuzzleScreen2 game = puzzle.game;
		// With three hints in stock, the offer shows x3 and hides the store button; declining
		// leaves play running with no hint pending.
		puzzle.hintButton.performClick();
		assertEquals(View.VISIBLE, puzzle.hintLayout.getVisibility());
		assertEquals("x3", puzzle.hintTextCount.getText().toString());
		assertEquals(View.GONE, puzzle.hintStore.getVisibility());
		puzzle.hintNo.performClick();
		assertEquals(View.GONE, puzzle.hintLayout.getVisibility());
		assertTrue(game.playing);
		assertFalse(game.waitForNext);

		puzzle.hintButton.performClick();
		// Accepting spends one hint, unlocks level 0 and swaps the button image to
		// R.drawable.hint.
		puzzle.hintYes.performClick();
		assertEquals(2, app.getAvailableHints());
		assertFalse(app.isHintLocked(0));
		assertEquals(R.drawable.hint, shadowOf(puzzle.hintButton.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, puzzle.hintLayout.getVisibility());

		// Once the hint is unlocked, a press shows the first hint move at once: nextTarget is its
		// start and hintTarget its target.
		puzzle.hintButton.performClick();
		assertTrue(game.waitForNext);
		assertEquals(game.hintFroms.get(0), game.nextTarget);
		assertEquals(game.hintTos.get(0), game.hintTarget);
	}

	@Test
	public void backArrowAndBackKeyAskBeforeQuitting() throws Exception {
		Puzzle puzzle = puzzle(0);
		puzzle.findViewById(R.id.back).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button keeps the screen open; the back key likewise only shows the dialog,
		// and the positive button finishes.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(puzzle.isFinishing());

		// reset clears the shadow's latest dialog, so the next lookup finds the one the back key
		// opens.
		ShadowAlertDialog.reset();
		puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		puzzle.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(puzzle.isFinishing());
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void optionsMenuItemsDoTheirJobs() throws Exception {
		Puzzle puzzle = puzzle(0);
		Menu menu = new RoboMenu(puzzle);
		puzzle.onCreateOptionsMenu(menu);

		// Restart from the menu takes attempts from 7 to 0 here.
		puzzle.game.attempts = 7;
		puzzle.onOptionsItemSelected(menu.findItem(R.id.refresh));
		assertEquals(0, puzzle.game.getAttempts());
		puzzle.onOptionsItemSelected(menu.findItem(R.id.hint));
		assertEquals(View.VISIBLE, puzzle.hintLayout.getVisibility());
		puzzle.onOptionsItemSelected(menu.findItem(R.id.store));
		assertEquals(Store.class.getName(), shadowOf(puzzle).getNextStartedActivity().getComponent().getClassName());
		puzzle.onOptionsItemSelected(menu.findItem(R.id.settings));
		assertEquals(Preferences.class.getName(), shadowOf(puzzle).getNextStartedActivity().getComponent().getClassName());
		puzzle.onOptionsItemSelected(menu.findItem(R.id.back));
		assertTrue(puzzle.isFinishing());
	}

	@Test
	public void settingsMuteSoundPlayMusicAndStopVibration() throws Exception {
		// Registers loopy2 with a 1000 ms duration so ShadowMediaPlayer can prepare the music.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.loopy2),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		Puzzle puzzle = puzzle(0);
		// started is cleared after each test, so its first controller is this Puzzle's.
		ActivityController<?> screen = Board.started.get(0);
		PuzzleScreen2 game = puzzle.game;
		// A free-move box with a floor painter beside it, and a red box that lines up nothing.
		int[][] rows = freeMoveLevel();
		// A floor painter code, 31, replaces the star spot at 1,0.
		rows[0][1] = 31;
		game.buildLevel(rows);
		ShadowSoundPool sounds = shadowOf((SoundPool) field(SoundPlayer.class, "soundPool").get(game.soundPlayer));
		// The red box's drawn step vibrates for 150 ms, and the free box crossing the painter
		// plays the undo sound.
		Board.draw(game, Arrays.asList(new Point(6, 6), new Point(5, 6)));
		assertEquals(150, shadowOf(puzzle.vibrator).getMilliseconds());
		slide(game, new Point(0, 0), new Point(1, 0));
		assertTrue(sounds.wasResourcePlayed(R.raw.undo));

		puzzle.settingsButton.performClick();
		Intent toSettings = shadowOf(puzzle).getNextStartedActivity();
		// The check boxes' new values reach the running Puzzle only through its resume.
		Preferences settings = Robolectric.buildActivity(Preferences.class, toSettings).setup().get();
		((CheckBoxPreference) settings.findPreference("soundPref")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("musicPref")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("hapticPref")).setChecked(false);
		screen.pause().resume();

		// The same grid puts the box back at 0,0. With sound off, none of the three sounds plays;
		// with haptics off, the draw vibrates for 0 ms.
		game.buildLevel(rows);
		sounds.clearPlayed();
		slide(game, new Point(0, 0), new Point(1, 0));
		for (int sound : new int[] { R.raw.plop2, R.raw.boom6, R.raw.undo })
			assertFalse(sounds.wasResourcePlayed(sound));
		ShadowVibrator.reset();
		Board.draw(game, Arrays.asList(new Point(6, 6), new Point(5, 6)));
		assertEquals(0, shadowOf(puzzle.vibrator).getMilliseconds());

		// With musicPref on, App's player plays after resume and stops on pause. Resuming again
		// leaves the controller resumed for stopAll's pause, stop and destroy.
		MediaPlayer music = (MediaPlayer) field(App.class, "bgMusicPlayer").get(app);
		assertTrue(music.isPlaying());
		screen.pause();
		assertFalse(music.isPlaying());
		screen.resume();
	}

	private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void nextAsksForAnInterstitialOnEveryFifthLevelWhileAdsAreOn() throws Exception {
		// From level index 4, Next loads index 5 and logs one showInterstitial under the
		// Chartboost tag; the next Next, to index 6, logs none.
		Puzzle puzzle = puzzle(4);
		ShadowLog.clear();
		puzzle.nextButton.performClick();
		assertEquals(5, puzzle.game.getLevel());
		assertEquals(1, interstitials());
		puzzle.nextButton.performClick();
		assertEquals(1, interstitials());

		// After removeAds, a new Puzzle at the same level logs no request.
		app.removeAds();
		Puzzle noAds = puzzle(4);
		ShadowLog.clear();
		noAds.nextButton.performClick();
		assertEquals(0, interstitials());
	}

	private static int interstitials() {
		int shown = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Chartboost"))
			if (item.msg.equals("showInterstitial"))
				shown++;
		return shown;
	}
}
