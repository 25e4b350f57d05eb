/*
 * Stand-in for Google sign-in (its Maven AAR's dependencies do not resolve in a Maven build here). The result
 * intent of the account chooser holds the account's "id" and "email"; anything else is a failed
 * sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	/** The status of a sign-in that was cancelled or gave no account. */
	public static final int SIGN_IN_CANCELLED = 12501;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra("id");
		String email = data == null ? null : data.getStringExtra("email");
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(email)) {
			return new Task<GoogleSignInAccount>(null, new ApiException(SIGN_IN_CANCELLED, "sign-in gave no account"));
		}
		return new Task<GoogleSignInAccount>(new GoogleSignInAccount(id, email), null);
	}
}
