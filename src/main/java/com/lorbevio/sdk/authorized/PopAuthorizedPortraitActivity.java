/*
 * Shows a full-screen portrait notice asking the user to grant the phone-state permission, with a
 * button that opens the system settings page for a package name read from preferences. onback does
 * the permission check: on API 23 and above it either rewrites the notice text or closes the
 * screen once the permission is granted. It runs from onResume and onRestart, so coming back from
 * the settings page rechecks the grant and dismisses the notice once it has been given.
 */
package com.lorbevio.sdk.authorized;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorbevio.sdk.R;
import com.lorbevio.sdk.util.PreferenceUtil;

public class PopAuthorizedPortraitActivity extends Activity {
	private EditText authorizedPortraitTextview1;
	private ImageButton authorizedPortraitClose;
	private Button authorizedPortraitContinue;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window flags are set before setContentView; not-touch-modal lets touches outside
		// this window go to windows behind it, and watch-outside makes the activity receive
		// outside-touch events.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setContentView(R.layout.pop_authorized_dialog_portrait);

		authorizedPortraitTextview1=(EditText) findViewById(R.id.authorized_portrait_textview1);
		authorizedPortraitTextview1.setText(PreferenceUtil.getString(this,"authorizedPortraitTextview1"));
		// The cursor is hidden so the field shows text without looking editable; its first text
		// comes from a stored preference.
		authorizedPortraitTextview1.setCursorVisible(false);//隐藏光标

		authorizedPortraitClose= (ImageButton) findViewById(R.id.authorized_portrait_close);
		authorizedPortraitClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopAuthorizedPortraitActivity.this.finish();
			}
		});

		authorizedPortraitContinue=(Button) findViewById(R.id.authorized_portrait_continue);
		authorizedPortraitContinue.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回系统设置的权限页面
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package name comes from the stored fbapp_pack preference, not from this
				// app's own package.
				Uri uri = Uri.fromParts("package",PreferenceUtil.getString(PopAuthorizedPortraitActivity.this,"fbapp_pack"), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onRestart(){
		Log.d("SDK"," PopAuthorizedActivity-onRestart:");
		super.onRestart();
		onback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SDK"," PopAuthorizedActivity-onResume:");
		onback();
	}
	private void onback(){
		// Below API 23 this does nothing, so the notice stays up until it is closed or back is
		// pressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			boolean permission_READ_PHONE_STATE = false;
			//权限判断
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				permission_READ_PHONE_STATE = PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			}


			authorizedPortraitTextview1=(EditText) findViewById(R.id.authorized_portrait_textview1);

			if (!permission_READ_PHONE_STATE) {
				Log.d("SDK"," PopAuthorizedActivity-back:1");
				// The message is built from the stored gameCurrencyName preference and replaces
				// the text set in onCreate.
				authorizedPortraitTextview1.setText("Allow  "+ PreferenceUtil.getString(this,"gameCurrencyName") +" to make and manage phone calls to continue.");
			}else{
				if(permission_READ_PHONE_STATE){
					PopAuthorizedPortraitActivity.this.finish();
				}
			}

		}
	}
	@Override
	public void onBackPressed() {
		PopAuthorizedPortraitActivity.this.finish();
	}
}
