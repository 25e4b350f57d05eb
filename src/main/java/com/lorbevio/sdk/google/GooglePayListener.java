package com.lorbevio.sdk.google;

/**
 * Listener that GooglePayApi.init hands to IabHelper.startSetup. Nothing calls back through it.
 */
public interface GooglePayListener {
}
