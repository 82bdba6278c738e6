/*
 * Opens the local SQLite database for drawing data at schema version 1, creating the draws table
 * from DrawDataStore's SQL on first open; upgrades do nothing.
 */
package com.bokecc.sdk.mobile.live.draw.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DrawDataDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "hd_draws.db";

	private static final int DB_VERSION = 1;

	public DrawDataDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DrawDataStore.CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i1) {
	}
}
