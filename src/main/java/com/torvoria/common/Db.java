/*
 * Wraps the SQLite database main.db, whose wifipwd table stores a bssid and a password per row,
 * behind static execute and query helpers. init opens the shared handle once and must run before
 * any other call. execSQL lets errors propagate, while query and getFirst log exceptions through
 * Debug and return what they had read.
 */
package com.torvoria.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Db {
	private static SQLiteDatabase db;

	public static void init(Context context) {
		if (db == null) {
			db = context.openOrCreateDatabase("main.db", Context.MODE_PRIVATE,
					null);
			createTables(db);
		}
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS wifipwd"
				+ " (id INTEGER PRIMARY KEY, bssid VARCHAR , password VARCHAR)");
	}

	public static void execSQL(String sql) {
		db.execSQL(sql);
	}

	public static void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	/**
	 * Rows collected before an exception are still returned; the result is never null, and it is
	 * empty when nothing was read.
	 */
	public static Json[] query(String sql, String[] bindArgs) {

		Json[] returnJson = null;
		ArrayList<Json> arrayList = new ArrayList<Json>();
		Cursor cursor = null;
		int i = 0;
		try {
			cursor = db.rawQuery(sql, bindArgs);
			while (cursor.moveToNext()) {
				Json item = new Json();
				for (i = 0; i < cursor.getColumnCount(); i++) {
					item.setString(cursor.getColumnName(i), cursor.getString(i));
				}
				arrayList.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			Debug.outPutLog(e.toString());
		}
		returnJson = new Json[arrayList.size()];
		for (i = 0; i < returnJson.length; i++) {
			returnJson[i] = arrayList.get(i);
		}
		return returnJson;
	}

	public static Json[] query(String sql) {
		return query(sql, null);
	}

	/**
	 * Returns the first column of the first row, or "" when there are no rows or the query throws,
	 * so an empty value and a missing row look the same.
	 */
	public static String getFirst(String sql, String[] bindArgs) {

		String returnStr = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, bindArgs);
			if (cursor.moveToNext()) {
				returnStr = cursor.getString(0);				
			}
			cursor.close();
		} catch (Exception e) {
			Debug.outPutLog(e.toString());
		}
		return returnStr;
	}

	public static String getFirst(String sql) {
		return getFirst(sql, null);
	}
}
