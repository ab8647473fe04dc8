/*
 * Exercises Store's purchase buttons in two ways: first with the billing object the activity sets
 * up for itself, which every purchase is expected to fail against, then with a BillingService
 * subclass injected after setup whose purchase always returns true. The tests share App and its
 * shared preferences, which saved() reads back whole. The last test runs the hint panel flow in
 * Puzzle: an empty hint count sends the player to Store for a result, a paid pack is bought, and
 * the result delivered back refreshes the panel. stop runs Board.stopAll after every test.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.BillingService;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Store's items, through the billing stand-in as shipped and through a test-only paid answer. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Every purchase button; the unpaid test clicks each one once.
	 */
	static final int[] ITEMS = { R.id.hint1, R.id.hint2, R.id.hint3, R.id.hintAll, R.id.adsButton,
			R.id.unlockLevels, R.id.unlockGroups };

	App app = (App) RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		// JUnit calls an @After method even when the test fails, so this cleanup always runs.
		Board.stopAll();
	}

	private static Store paid(Intent intent) {
		Store store = Robolectric.buildActivity(Store.class, intent).setup().get();
		// billing is replaced only after setup, so anything Store does with billing while it is
		// being created uses its own object; only later clicks reach this one.
		store.billing = new BillingService() {
			@Override
			public boolean purchase(String itemId) {
				return true;
			}
		};
		return store;
	}

	/**
	 * A snapshot of every saved preference; the unpaid test compares two of them with equals, so
	 * any stored value that changed makes it fail.
	 */
	private Map<String, ?> saved() {
		return app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).getAll();
	}

	@Test
	public void unpaidPurchasesChangeNothing() {
		Store store = Robolectric.buildActivity(Store.class).setup().get();
		Map<String, ?> before = saved();
		for (int item : ITEMS) {
			// Resetting before each click makes the checked toast the one this click raised, not
			// one left over from the previous item.
			ShadowToast.reset();
			store.findViewById(item).performClick();
			assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
		}
		// Unchanged preferences after all seven clicks mean that no refused purchase wrote
		// anything.
		assertEquals(before, saved());
		assertEquals(3, app.getAvailableHints());
	}

	@Test
	public void paidPurchasesApplyTheirEffects() {
		// Level 0 of group 0 is set to "2" and saved first, so the unlockLevels check can show
		// that unlocking leaves an existing value alone.
		app.getLevel(0)[0] = "2";
		app.saveData();
		Store store = paid(null);
		// Each button adds its pack; the count is read fresh before every click, and from 3 hints
		// the totals would run 8, 23, then 63.
		int[] packs = { 5, 15, 40 };
		int[] buttons = { R.id.hint1, R.id.hint2, R.id.hint3 };
		for (int i = 0; i < 3; i++) {
			int hints = app.getAvailableHints();
			store.findViewById(buttons[i]).performClick();
			assertEquals(hints + packs[i], app.getAvailableHints());
		}

		store.findViewById(R.id.adsButton).performClick();
		assertFalse(app.showAds);
		// The PuzzleList is built after the ads purchase, so its banner is expected hidden as soon
		// as it is set up.
		PuzzleList list = Robolectric.buildActivity(PuzzleList.class, new Intent().putExtra("group", 0)).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.banner_adview).getVisibility());

		store.findViewById(R.id.unlockLevels).performClick();
		assertEquals("2", app.getLevel(0)[0]);
		// After unlocking, every level of every group must parse as a number of zero or more.
		for (int g = 0; g < app.getGroupCount(); g++)
			for (String level : app.getLevel(g))
				assertTrue(Integer.parseInt(level) >= 0);

		store.findViewById(R.id.unlockGroups).performClick();
		for (String group : app.groupStatus)
			assertEquals("1", group);

		store.findViewById(R.id.hintAll).performClick();
		for (String[] locks : app.hintLock)
			for (String lock : locks)
				assertEquals("0", lock);
	}

	@Test
	public void storeFromAnEmptyHintPanelComesBackWithTheNewCount() throws Exception {
		// Zero hints are saved before Puzzle starts, so the panel opens in its empty state, with
		// hintYes hidden and hintStore shown.
		app.hintsAvailable = 0;
		app.saveData();
		Puzzle puzzle = Board.start(Puzzle.class, new Intent().putExtra("level", 0).putExtra("group", 0));
		puzzle.hintButton.performClick();
		assertEquals(View.VISIBLE, puzzle.hintLayout.getVisibility());
		assertEquals(View.GONE, puzzle.hintYes.getVisibility());
		assertEquals(View.VISIBLE, puzzle.hintStore.getVisibility());
		assertEquals("x0", puzzle.hintTextCount.getText().toString());

		puzzle.hintStore.performClick();
		// Puzzle opens Store for a result; the recorded intent and request code are checked here
		// and reused below to deliver the answer.
		ShadowActivity.IntentForResult toStore = shadowOf(puzzle).getNextStartedActivityForResult();
		assertEquals(Store.class.getName(), toStore.intent.getComponent().getClassName());
		assertEquals(Puzzle.STORE_CODE, toStore.requestCode);
		// Store is built from the intent Puzzle sent, with billing that always pays, so one hint1
		// click takes the count from 0 to 5.
		Store store = paid(toStore.intent);
		store.findViewById(R.id.hint1).performClick();
		store.findViewById(R.id.back).performClick();
		assertTrue(store.isFinishing());

		// The result comes back as RESULT_CANCELED with no data, so the refreshed "x5" has to come
		// from App's count and not from the result.
		shadowOf(puzzle).receiveResult(toStore.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, puzzle.hintLayout.getVisibility());
		assertEquals("x5", puzzle.hintTextCount.getText().toString());
		assertEquals(View.VISIBLE, puzzle.hintYes.getVisibility());
		assertEquals(View.GONE, puzzle.hintStore.getVisibility());
	}
}
