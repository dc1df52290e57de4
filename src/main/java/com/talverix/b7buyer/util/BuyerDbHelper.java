package com.talverix.b7buyer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper
 */
public class BuyerDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising VERSION makes existing databases run onUpgrade.
	 */
	public final static int VERSION=2;

	public BuyerDbHelper(Context context) {
		super(context, "buyer.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table searchResults(_id integer primary key autoincrement,searchinfo text unique,full text);");
		db.execSQL("create table cookBook(_id integer primary key autoincrement,searchinfo text unique,full text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newKv) {
		// The old version number is not checked. Every upgrade drops all stored search rows of both tables. The
		// recreated table also requires full to be unique, unlike onCreate's.
		db.execSQL("DROP TABLE searchResults;");
		db.execSQL("DROP TABLE IF EXISTS cookBook;");
		db.execSQL("create table searchResults(_id integer primary key autoincrement,searchinfo text unique,full text unique);");
		db.execSQL("create table cookBook(_id integer primary key autoincrement,searchinfo text unique,full text);");
	}
}
