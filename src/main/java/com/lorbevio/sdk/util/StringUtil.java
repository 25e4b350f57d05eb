package com.lorbevio.sdk.util;

import android.content.Context;
import android.os.Build;

public class StringUtil {
	/**
	 * The device description sent with the SDK's error reports.
	 */
	public static String getDeviceInfo(Context context) {
		return "Android:" + Build.VERSION.RELEASE + "-model:" + Build.MODEL + "-sdk:" + Build.VERSION.SDK_INT;
	}
}
