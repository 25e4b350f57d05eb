/*
 * Reads and writes strings and ints in one private SharedPreferences file shared by every caller.
 * Writes go through apply.
 */
package com.lorbevio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values. A missing string reads as "".
 */
public class PreferenceUtil {
	private static final String PREF_NAME = "lorbevio_sdk";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void pubString(Context context, String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// failed write is not reported.
		preferences(context).edit().putString(key, value).apply();
	}

	public static void pubInt(Context context, String key, int value) {
		preferences(context).edit().putInt(key, value).apply();
	}
}
