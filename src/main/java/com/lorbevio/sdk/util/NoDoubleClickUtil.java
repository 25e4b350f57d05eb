package com.lorbevio.sdk.util;

public class NoDoubleClickUtil {
	private static long lastClickTime = 0;

	/**
	 * Forgets the last click, so the next click is never taken for a double click.
	 */
	public static void initLastClickTime() {
		lastClickTime = 0;
	}
}
