/*
 * Keeps one SQLite row per level, holding an id, a lock flag and a score. When the database file
 * is first created, the table is made and filled with 50 rows, each with lock 1 and score 0. The
 * ids come from the INTEGER PRIMARY KEY, so on a fresh table they run from 1 to 50, and
 * updateScore and getScore address rows by that id.
 */
package com.garvonex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoreDB extends SQLiteOpenHelper{

	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "myScores";

	// Scores table name
	private static final String TABLE_NAME = "scores";

	// Scores table column names
	private static final String KEY_ID = "id";
	private static final String KEY_LOCKED = "lock";
	private static final String KEY_SCORE = "score";

	public ScoreDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_NAME + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_LOCKED + " INT,"
				+ KEY_SCORE + " INT" + ")";
		db.execSQL(CREATE_CONTACTS_TABLE);
		// The helper's database is still being created, so fill it directly
		insertLevels(db);

	}

	/**
	 * Dropping the table discards every stored score before the table is created and filled again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		// Create tables again
		onCreate(db);

	}
	/**
	 * Appends another 50 locked rows, whose ids continue after the highest id already stored.
	 */
	public void addLevels(){
		SQLiteDatabase db = this.getWritableDatabase();
		insertLevels(db);
		db.close(); // Closing database connection
	}

	private void insertLevels(SQLiteDatabase db){
		for(int i = 0; i<50; i++){
			ContentValues values = new ContentValues();
			values.put(KEY_LOCKED, 1);
			values.put(KEY_SCORE, 0);

			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has that id.
	 */
	public int updateScore(int levelId, int newScore){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_SCORE, newScore);

		// updating row
		return db.update(TABLE_NAME, values, KEY_ID + " = ?",
				new String[] { "" + levelId });
	}
	public int getScore(int levelId) {
		SQLiteDatabase db = this.getReadableDatabase();
		 Cursor cursor = db.query(TABLE_NAME, new String[] { KEY_ID, KEY_LOCKED,KEY_SCORE }, KEY_ID + "=?",
		            new String[] { String.valueOf(levelId)}, null, null, null, null);
		    if (cursor != null)
		        cursor.moveToFirst();

		// Index 2 is the score because the projection lists id, lock and score in that order. When
		// no row matches, the cursor is empty and getInt throws an exception.
		int score = cursor.getInt(2);
		cursor.close();
		return score;
	}


}
