/*
 * Hands the application to SDKManager as soon as the process creates it.
 */
package com.talralix.lorbevio;

import android.app.Application;

import com.sdk.common.SDKManager;

public class LorbevioApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKManager.getInstance().OnApplicationCreate(this);
	}
}
