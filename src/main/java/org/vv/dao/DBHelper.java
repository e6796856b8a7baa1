/*
 * Gives SQLiteOpenHelper a fixed name and version 1. Because onCreate does nothing, opening before
 * the file is in place yields an empty database with no tables.
 */
package org.vv.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens weixin.db, the database that WelcomeActivity joins from the bundled assets. The tables
 * come with that file, so there is nothing to create or upgrade here.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "weixin.db";
	/**
	 * Raising this would run the empty onUpgrade, leaving the file's tables exactly as they are.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
