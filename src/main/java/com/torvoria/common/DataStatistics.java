/*
 * Records usage events as text rows in the single-column table onevent of the local database
 * fileobserver.db, and reads them back as Json rows. Each onEvent and onActivity method first
 * calls init, which opens the database once and keeps it in the shared static db. The raw execSQL
 * and query methods therefore work only after some earlier call to init. Every record is one
 * string, made of a fixed word joined to the event text and inserted as a bound parameter.
 */
package com.torvoria.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Map;

public class DataStatistics {
	/**
	 * Shared by every static method here; init opens it on first use, and nothing in this class
	 * closes it.
	 */
	private static SQLiteDatabase db;
	/**
	 * Stays false until getTestSwitch overwrites it.
	 */
	public static boolean TEST_SWITCH = false;//是否是测试版本,从应用的 meta-data 读取
	
	/**
	 * 记录点击的控件内的内容
	 * @param context
	 * @param lable
	 */
	public static void onEvent(Context context,String lable){
		init(context);
		execSQL("INSERT INTO onevent VALUES(?)", new Object[] { "点击"+lable });
	}
	
	/**
	 * 记录点击的控件内的内容,非空的参数依次拼接
	 * @param context
	 * @param eventID
	 * @param categoryId
	 * @param lable
	 * @param values
	 */
	public static void onEvent(Context context,String eventID,String categoryId,String lable,Long values){
		init(context);
		String evfen="";
		// Parts are joined with no separator, so eventID "a", categoryId "b", lable "c" and values
		// 5 give "abc5" after the prefix. Null or empty strings are skipped, as are values that
		// are null, zero or negative.
		if(eventID!=null&&eventID.length()>0){
			evfen = evfen + eventID;
		}
		if(categoryId!=null&&categoryId.length()>0){
			evfen = evfen + categoryId;
		}
		if(lable!=null&&lable.length()>0){
			evfen = evfen + lable;
		}
		if(values!=null&&values>0){
			evfen = evfen + values;	
		}
		execSQL("INSERT INTO onevent VALUES(?)", new Object[] { "点击"+evfen });
	}
	
	/**
	 * 记录点击的控件内的内容
	 * @param context
	 * @param map
	 */
	public static void onEvent(Context context,Map<String, String> map){
		init(context);
		// A null map inserts nothing, though init has already opened the database.
		if(map!=null){
			Debug.outPutLog("datastaticstics onevent de map"+map.toString());
			execSQL("INSERT INTO onevent VALUES(?)", new Object[] { "点击"+map.toString() });
		}
	}
	
	public static void onActivityStart(Activity activity){
		if(activity!=null){
			init(activity);
			// Start and stop rows differ only in the word appended after the activity's class
			// name.
			execSQL("INSERT INTO onevent VALUES(?)", new Object[] { activity.getLocalClassName()+"开启" });
		}
	}
	public static void onActivityStop(Activity activity){
		if(activity!=null){
			init(activity);
			execSQL("INSERT INTO onevent VALUES(?)", new Object[] { activity.getLocalClassName()+"关闭" });
		}
	}
	
	public static Json[] getAllOnEvent(){
		// DISTINCT merges identical strings, so repeated clicks on the same label come back as one
		// row.
		return query("SELECT DISTINCT* from onevent");
	}
	
	/**
	 * 获取数据库
	 * @param context
	 */
	public static void init(Context context) {
		// Only the first context is used to open the database; later calls reuse the same handle.
		if (db == null) {
			db = context.openOrCreateDatabase("fileobserver.db",
					Context.MODE_PRIVATE, null);
			createTables(db);
		}
	}
	
	/**
	 * 获取测试开关,读取 meta-data 中的 testswitch
	 * @param context
	 * @return
	 */
	public static boolean getTestSwitch(Context context){
		try {
			ApplicationInfo appInfo=context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    // getBoolean gives false when the key is absent; on NameNotFoundException the value
		    // already held in TEST_SWITCH is returned.
		    TEST_SWITCH =appInfo.metaData.getBoolean("testswitch");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return TEST_SWITCH;
	}
	
	private static void createTables(SQLiteDatabase db) {
		// One VARCHAR column named path holds the whole event string.
		db.execSQL("CREATE TABLE IF NOT EXISTS onevent" + " (path VARCHAR)");
	}

	/**
	 * Public overload that runs whatever statement it is given, on a database the caller supplies.
	 */
	public static void createTables(SQLiteDatabase db, String createSql) {
		db.execSQL(createSql);
	}

	public static void execSQL(String sql) {
		db.execSQL(sql);
	}

	public static void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public static Json[] query(String sql, Object[] bindArgs) {

		Json[] returnJson = null;	
		ArrayList<Json> arrayList = new ArrayList<Json>();
		Cursor cursor = null;
		int i = 0;
		String[] selectionArgs = null;
		if (bindArgs != null) {
			selectionArgs = new String[bindArgs.length];
			for (i = 0; i < bindArgs.length; i++) {
				// rawQuery takes only String arguments, so each bind value is converted with
				// toString, while null entries stay null.
				selectionArgs[i] = bindArgs[i] == null ? null : bindArgs[i].toString();
			}
		}
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			
		}
		// Queried again only when the first try threw, so that its error reaches the caller.
		if (cursor == null) {
			cursor = db.rawQuery(sql, selectionArgs);
		}
		while (cursor.moveToNext()) {
			Json item = new Json();
			for (i = 0; i < cursor.getColumnCount(); i++) {
				// Every column is read as a string under its column name, so numeric columns come
				// back as text.
				item.setString(cursor.getColumnName(i), cursor.getString(i));
				
			}
			arrayList.add(item);
		}
		cursor.close();

		// Never null; a query with no rows returns an empty array.
		returnJson = new Json[arrayList.size()];
		for (i = 0; i < returnJson.length; i++) {
			returnJson[i] = arrayList.get(i);
		}
		return returnJson;
	}

	public static Json[] query(String sql) {
		return query(sql, null);
	}
}
