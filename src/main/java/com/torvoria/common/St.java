/*
 * Static helpers around the default shared preferences, the status-bar service and Thread.sleep.
 * The two preference methods share one store, so a flag written by shareSetBoolean reads back
 * through shareGetBoolean from any component of the app.
 */
package com.torvoria.common;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

/**
 * Flags kept in the default shared preferences, the status-bar collapse and a plain sleep.
 */
public class St {

	/**
	 * Reads a flag from the default shared preferences; an unset flag reads as false.
	 */
	public static boolean shareGetBoolean(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void shareSetBoolean(Context context, String key, boolean value) {
		// commit writes synchronously, so a read made right after this call already sees the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Collapses the notification panel through the system's status-bar service, reached by
	 * reflection; a failure is logged and ignored.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBar = context.getSystemService("statusbar");
			// The method name depends on the API level: collapsePanels from JELLY_BEAN_MR1 on,
			// collapse before it. A null service or a missing method ends in the catch below.
			Method collapse = statusBar.getClass().getMethod(
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "collapsePanels" : "collapse");
			collapse.invoke(statusBar);
		} catch (Exception e) {
			Debug.outPutLog(e.toString());
		}
	}

	/**
	 * An interrupt ends the sleep and stays set, so a polling loop that checks it can stop.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the thread's flag, so it is set again here.
			Thread.currentThread().interrupt();
		}
	}
}
