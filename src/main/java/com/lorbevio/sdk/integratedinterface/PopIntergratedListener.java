package com.lorbevio.sdk.integratedinterface;

public interface PopIntergratedListener {
	/**
	 * Tells whether the SDK's account center has something for the player to look at.
	 */
	void onTip(boolean hasTip);
}
