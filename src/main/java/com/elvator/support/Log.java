package com.elvator.support;

/**
 * Debug log of the support layer; writes only while Fusion.DEBUG is on.
 */
public class Log {
	public static final String TAG = "elvator";

	public static void d(String msg) {
		d(TAG, msg);
	}

	/**
	 * A null msg is logged as the text "null".
	 */
	public static void d(String tag, String msg) {
		if (Fusion.DEBUG) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}
}
