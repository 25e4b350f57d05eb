package com.lorbevio.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Tells a guest player to bind the account, so that the purchase stays with the player.
 */
public class NoticeBindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView notice = new TextView(this);
		notice.setGravity(Gravity.CENTER);
		notice.setPadding(40, 40, 40, 40);
		notice.setText("You are playing as a guest. Bind your account in the account center to keep your purchases.\n\nTap to continue.");
		notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(notice);
	}
}
