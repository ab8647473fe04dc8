/*
 * Checks App's saved progress under Robolectric, which gives each test a new application and so a
 * fresh install's data. Tests change progress by writing into the arrays App hands out, then
 * calling saveData, and read it back with loadData. They cover defaults, group opening by total
 * stars, hint spending, non-positive hint amounts and unlockLevels.
 */
package com.garvonex.boxslider2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App's saved progress: groups, levels and hints. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	App app = (App) RuntimeEnvironment.getApplication();

	@Test
	public void freshInstallOpensGroupOneAndEachGroupsFirstLevelWithThreeHints() {
		assertEquals(3, app.getAvailableHints());
		assertArrayEquals(new String[] { "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0" }, app.groupStatus);
		for (int g = 0; g < app.getGroupCount(); g++) {
			String[] levels = app.getLevel(g);
			// Groups 0 to 4 hold 10 levels and the rest 25; only the first level of each starts as
			// "0", the rest as "-1".
			assertEquals(g < 5 ? 10 : 25, levels.length);
			assertEquals("0", levels[0]);
			for (int i = 1; i < levels.length; i++)
				assertEquals("-1", levels[i]);
		}
	}

	@Test
	public void groupsOpenAsStarsReachStarsNeededAndNoneCloses() {
		String[] levels = app.getLevel(0);
		// Eight levels at 3 stars plus one at 1 make 25, enough to open group 2 but not group 3.
		for (int i = 0; i < 8; i++)
			levels[i] = "3";
		levels[8] = "1";
		app.saveData();
		app.loadData();
		assertEquals(25, app.totalStars);
		assertEquals("1", app.groupStatus[2]);
		assertEquals("0", app.groupStatus[3]);

		// Dropping level 0 to no stars leaves 22, yet group 2 stays open.
		app.getLevel(0)[0] = "0";
		app.saveData();
		app.loadData();
		assertEquals("1", app.groupStatus[2]);
	}

	@Test
	public void unlockHintSpendsAHintOnlyOnALockedLevelWithOneInStock() {
		app.setGroup(0);
		assertTrue(app.unlockHint(0));
		assertEquals(2, app.getAvailableHints());
		assertFalse(app.isHintLocked(0));
		// A second unlock of the same level returns false and spends nothing.
		assertFalse(app.unlockHint(0));
		assertEquals(2, app.getAvailableHints());

		app.hintsAvailable = 0;
		app.saveData();
		assertFalse(app.unlockHint(1));
		assertTrue(app.isHintLocked(1));
	}

	@Test
	public void addHintsIgnoresAmountsOfZeroOrLess() {
		app.addHints(0);
		app.addHints(-2);
		assertEquals(3, app.getAvailableHints());
		app.addHints(4);
		assertEquals(7, app.getAvailableHints());
	}

	@Test
	public void unlockLevelsOpensLockedLevelsAndKeepsStars() {
		app.getLevel(0)[0] = "2";
		app.saveData();
		app.unlockLevels();
		app.loadData();
		assertEquals("2", app.getLevel(0)[0]);
		assertEquals("0", app.getLevel(0)[1]);
		assertEquals("0", app.getLevel(10)[24]);
	}
}
