package com.talralix.lorbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import standin.PlayBillingService;

/**
 * The Play Store's billing service on the test phone (the stand-in), and the test's side of it:
 * paying, and playing the purchase screen.
 */
public class BillingHost {

	private static Application registeredFor;
	private static PlayBillingService service;

	/**
	 * Installs the stand-in as the Play Store's billing service, as on a phone. One stand-in per
	 * test (its application); a second call in the same test keeps it.
	 */
	public static void register() {
		Application app = RuntimeEnvironment.getApplication();
		if (app == registeredFor)
			return;
		registeredFor = app;
		service = new PlayBillingService(app);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(PlayBillingService.COMPONENT);
		shadowOf(app.getPackageManager()).addIntentFilterForService(PlayBillingService.COMPONENT,
				new IntentFilter(PlayBillingService.BIND_ACTION));
		shadowOf(app).setComponentNameAndServiceForBindService(PlayBillingService.COMPONENT, service);
	}

	public static PlayBillingService service() {
		return service;
	}

	/** The next purchase goes through (the player pays). */
	public static void payNext() {
		service.payNext();
	}

	/**
	 * Plays the purchase screen that the activity launched last, without handing its result back
	 * (as if the app died meanwhile).
	 */
	public static Instrumentation.ActivityResult purchaseScreen(Activity activity) {
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent buyIntent = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		return service.purchaseScreen(buyIntent);
	}

	/** Plays the purchase screen and hands its result to MainActivity, as Android does. */
	public static void finishPurchase(MainActivity activity) {
		Instrumentation.ActivityResult result = purchaseScreen(activity);
		activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				result.getResultCode(), result.getResultData());
	}
}
