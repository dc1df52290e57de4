/*
 * Keeps search history in SQLite tables through BuyerDbHelper, with the table named by each
 * caller. Each row pairs a searchinfo key with its full text. Every method opens the database,
 * runs one statement and closes it again.
 */
package com.talverix.b7buyer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStore {
    private BuyerDbHelper dbHelper;

    public SearchHistoryStore(Context context) {
        dbHelper = new BuyerDbHelper(context);
    }

    /**
     * Returns false when no rows were deleted, including for a table that was already empty.
     */
    public boolean clearTable(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.delete(tableName, null, null);
        db.close();
        return (result != 0);
    }

    /**
     * params must hold searchinfo, full text and table name in that order. With CONFLICT_REPLACE,
     * a row that clashes with a table constraint is replaced, and -1 signals failure.
     */
    public boolean insertSearch(String... params) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("searchinfo", params[0]);
        values.put("full", params[1]);
        long result = db.insertWithOnConflict(params[2], null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return result != -1;
    }

    public List<String> getSearchInfos(String tableName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Newest rows first, by descending _ID.
        Cursor cursor = db.query(tableName, new String[]{"searchinfo"}, null, null, null, null, BaseColumns._ID + " DESC");
        List<String> list = new ArrayList<>();
        while(cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return list;
    }

    public String getFullText(String tableName, String searchInfo) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(tableName, new String[]{"full"}, "searchinfo=?", new String[]{searchInfo}, null, null, null);
        int columnIndex = cursor.getColumnIndex("full");
        // Empty string when no row matches; with several matches the first row's value is used.
        String full = cursor.moveToFirst() ? cursor.getString(columnIndex) : "";
        cursor.close();
        db.close();
        return full;
    }
}
