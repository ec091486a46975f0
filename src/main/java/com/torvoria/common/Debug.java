/*
 * Writes log lines at error level under one fixed tag, and times code sections by storing a start
 * time per tag in a static map that recordEnd reads.
 */
package com.torvoria.common;

import android.util.Log;

import java.util.HashMap;

public class Debug {
	private final static String TAG = "com.debug.menses";
	/**
	 * Entries are never removed, so recordEnd can run several times after one recordStart, each
	 * time measuring from that same start.
	 */
	private static HashMap<String, Long> timerecord = new HashMap<String, Long>();


    public static void outPutLog(String log)
    {
		Log.e(TAG, log);
	}

	public static void outPutLog(int log) {
		outPutLog(String.valueOf(log));
	}

    public static void recordStart(String tag) {
        timerecord.put(tag, System.currentTimeMillis());
    }

	public static void recordEnd(String tag) {
		// Nothing is logged for a tag that never had recordStart.
		if (timerecord.containsKey(tag)) {
			outPutLog(tag + "记录使用时间:"
					+ (System.currentTimeMillis() - timerecord.get(tag)) + "ms");
		}
	}

    public static void outPutThreadIds() {
        Thread thread = Thread.currentThread(); // 当前线程
        outPutLog("threadid:" + thread.getId()); // 输出当前线程的id
    }

	public static void outPutList(Json[] jsons) {
		// jsons must not be null; each element is logged on its own line.
		for (Json json : jsons) {
			outPutLog(json.toString());
		}
	}
}
