/*
 * Main Unity game activity that asks for phone-state and storage permissions at startup and relays
 * each lifecycle callback, activity result, new intent and permission result to SDKManager. When
 * Google payment is enabled, activity results go to the Google billing helper first. Touches while
 * a video plays go through SDKManager to skip it, and the window returns to immersive full screen
 * whenever it regains focus. Denied permissions produce a warning dialog.
 */
package com.talralix.lorbevio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.google.MyIllegalStateException;
import com.sdk.common.SDKManager;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

	final int REQUEST_PERMISSION_FLAG = 1;
	/**
	 * Order matters: onRequestPermissionsResult reads index 0 as the phone permission and index 1
	 * as storage.
	 */
	final String[] _requestPermission = new String[] {
			Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){	/*23 6.0以上才支持动态申请权限*/
			boolean isRequestPermissions = false;
			// One missing permission is enough to request the whole array.
			for (int i = 0; i < _requestPermission.length; i++) {
				String per = _requestPermission[i];
				if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
					isRequestPermissions = true;
					break;
				}
			}
			if(isRequestPermissions) {
				requestPermissions(_requestPermission, REQUEST_PERMISSION_FLAG);
			}
		}
        SDKManager.getInstance().OnActivityCreate(this);
	}
	@Override
	protected void onStart() {
		super.onStart();

		SDKManager.getInstance().OnActivityStart();
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		SDKManager.getInstance().OnActivityRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();

		SDKManager.getInstance().OnActivityResume();
	}
	@Override
	protected void onPause() {
		super.onPause();

		SDKManager.getInstance().OnActivityPause();
	}
	@Override
	protected void onStop() {
		super.onStop();

		SDKManager.getInstance().OnActivityStop();
	}
	@Override
	protected void onDestroy() {
		// The SDK is notified before super.onDestroy, while the activity is still intact.
		SDKManager.getInstance().OnActivityDestroy();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			if(GooglePayApi.isGooglePayFlag()){	/*是否支持google支付*/
				// A null helper returns here, so SDKManager.OnActivityResult is not reached for
				// that result.
				if(GooglePayApi.getIabHelper()== null)
					return;

				/*判断是否google的returnCode*/
				if (GooglePayApi.getIabHelper().handleActivityResult(requestCode,
						resultCode, data)) {	/*是google支付returnCode*/
					// super is called only when the billing helper accepts the result as its own.
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (MyIllegalStateException e) {
			e.printStackTrace();
		}

		SDKManager.getInstance().OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		SDKManager.getInstance().OnActivityNewIntent(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// 触摸事件处理
		int action = ev.getAction();
		// Only the press that starts a gesture is checked; during a video, SkipVideo returning
		// false swallows that touch instead of passing it on to the views.
		if (action == MotionEvent.ACTION_DOWN) {
			SDKManager sm = SDKManager.getInstance();
			if(sm.GetIsPlayingVideo()){
				// 跳过视频
				return sm.SkipVideo() ? super.dispatchTouchEvent(ev) : false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			// Reapplied on every focus gain, for example after the permission dialog or another
			// window closes.
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded for every request code, before this activity runs its own check.
		PopSDKApi.onRequestPermissionsResult(requestCode, permissions, grantResults);

		/*检测权限*/
		if(requestCode == REQUEST_PERMISSION_FLAG){
			String warnstr = "";
			if(grantResults.length > 0){
				if(grantResults[0] == PackageManager.PERMISSION_DENIED)
					warnstr = String.format("The game needs to use phone permissions to count the unique identity of the player's device when the login is successful, or it may cause crashes.");
			}
			// If both are denied, the storage message overwrites the phone one, so only the
			// storage warning appears.
			if((grantResults.length > 1)
					&& (grantResults[1] == PackageManager.PERMISSION_DENIED))
				warnstr = "The game needs to use storage permissions to read the obb asset file.";

			if(warnstr.length() > 0)
				new AlertDialog.Builder(this).setTitle("Warning！").setMessage(warnstr)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							// OK only dismisses the dialog; nothing is retried or requested again.
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create().show();
		}
	}
}
