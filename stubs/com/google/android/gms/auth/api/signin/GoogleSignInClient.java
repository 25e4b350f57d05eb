/*
 * Stand-in for Google sign-in's client (its Maven AAR's dependencies do not resolve in a Maven build here).
 * Its intent opens the account chooser; the run plays the chooser and answers with the result intent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) {
		this.options = options;
	}

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail);
	}
}
