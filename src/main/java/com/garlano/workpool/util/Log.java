package com.garlano.workpool.util;

import com.garlano.workpool.BuildConfig;

/**
 * The app's log, over android.util.Log under one tag.
 */
public class Log {

	public static final String TAG = "WorkPool";

	public static void print(String message) {
		android.util.Log.i(TAG, "" + message);
	}

	public static void print(String tag, String message) {
		android.util.Log.i(tag, "" + message);
	}

	public static void error(String tag, Throwable e) {
		android.util.Log.e(tag, "" + e, e);
	}

	public static void error(String tag, String message) {
		android.util.Log.e(tag, "" + message);
	}

	public static void debug(String tag, String message) {
		if (BuildConfig.DEBUG)
			android.util.Log.d(tag, "" + message);
	}
}
