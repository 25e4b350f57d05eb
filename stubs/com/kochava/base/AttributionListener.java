/*
 * Stand-in for the Kochava tracker's attribution callback (the Kochava SDK is not served here).
 */
package com.kochava.base;

public interface AttributionListener {
	void onAttributionReceived(String attribution);
}
