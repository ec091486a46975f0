/*
 * Keeps an error log in the SQLite database cy_errorlog.db, whose table cy_errorlog has an
 * autoincrement id plus type, content, time and invalid columns. init opens the shared static
 * handle once and must come before every other call. execSQL runs statements directly and lets
 * errors reach the caller. query and getFirst log any exception through Debug and fall back to the
 * rows read so far or an empty string.
 */
package com.torvoria.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DbErrorLog {
	private static SQLiteDatabase db;

	public static void init(Context context) {
		if (db == null) {
			db = context.openOrCreateDatabase("cy_errorlog.db",
					Context.MODE_PRIVATE, null);
			createTables(db);
		}
	}

	private static void createTables(SQLiteDatabase db) {

		// These names serve only to build the CREATE statement; callers writing their own SQL must
		// use the same literal column names.
		final String CY_ERROR_LOG_TABLE = "cy_errorlog";
		final String CY_ERROR_LOG_ID = "id";
		final String CY_ERROR_LOG_TYPE = "errortype";
		final String CY_ERROR_LOG_CONTENT = "error_content";
		final String CY_ERROR_LOG_TIME = "error_time";
		final String CY_ERROR_LOG_INVALID = "invalid";
		// "if not exists" keeps an existing table and its rows, so editing this schema does not
		// change a table that is already on the device.
		db.execSQL(String.format(
				"create table if not exists %s (%s INTEGER primary key "
						+ "autoincrement,%s VARCHAR,%s TEXT,%s VARCHAR, %s VARCHAR)",
				CY_ERROR_LOG_TABLE, CY_ERROR_LOG_ID, CY_ERROR_LOG_TYPE,
				CY_ERROR_LOG_CONTENT, CY_ERROR_LOG_TIME, CY_ERROR_LOG_INVALID));
	}

	public static void execSQL(String sql) {
		db.execSQL(sql);
	}

	public static void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	/**
	 * Each column is read as a string; the result is empty, not null, when there are no rows or
	 * when the query fails before the first row.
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
	 * First column of the first row, or "" for no rows or a failed query.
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
