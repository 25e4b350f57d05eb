package com.lorbevio.sdk.google;

/**
 * Thrown by IabHelper when an operation cannot run now: setup not finished, helper disposed, or
 * another async operation still running. Checked, so every caller handles it.
 */
public class MyIllegalStateException extends Exception {

	public MyIllegalStateException(String message) {
		super(message);
	}
}
