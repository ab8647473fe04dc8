/*
 * Checks ScoreDB's level table under Robolectric: a new database holds levels 1 to 50, all locked
 * at score zero; updateScore changes only a row that exists; addLevels brings the locked levels to
 * 100.
 */
package com.garvonex.utils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ScoreDB's table of levels. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDBTest {

	private static int count(ScoreDB db, String where, String... args) {
		// The where text is joined into the SQL, and its ? marks are filled from args in order.
		try (Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM scores WHERE " + where, args)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void newDatabaseHoldsFiftyLockedLevelsAtZero() {
		ScoreDB db = new ScoreDB(RuntimeEnvironment.getApplication());
		assertEquals(50, count(db, "id BETWEEN ? AND ?", "1", "50"));
		assertEquals(50, count(db, "lock = ? AND score = ?", "1", "0"));
	}

	@Test
	public void updateScoreChangesOnlyAnExistingRow() {
		ScoreDB db = new ScoreDB(RuntimeEnvironment.getApplication());
		assertEquals(1, db.updateScore(7, 3));
		assertEquals(3, db.getScore(7));
		assertEquals(0, db.updateScore(51, 2));
		assertEquals(0, count(db, "score = ?", "2"));
		// 49 is the 50 levels less level 7, so the update of level 51 changed no row.
		assertEquals(49, count(db, "score = ?", "0"));
	}

	@Test
	public void addLevelsAppendsFiftyRows() {
		ScoreDB db = new ScoreDB(RuntimeEnvironment.getApplication());
		// Opens the database before addLevels, so the first 50 levels are in place.
		db.getReadableDatabase();
		db.addLevels();
		assertEquals(100, count(db, "id BETWEEN ? AND ? AND lock = ?", "1", "100", "1"));
		assertEquals(0, db.getScore(100));
	}
}
