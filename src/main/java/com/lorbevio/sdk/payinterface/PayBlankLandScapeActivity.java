package com.lorbevio.sdk.payinterface;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Blank landscape screen started after a MOL payment; it shows nothing and closes, so the game
 * comes back in landscape.
 */
public class PayBlankLandScapeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SDK", "PayBlankLandScapeActivity-onCreate");
		finish();
	}
}
