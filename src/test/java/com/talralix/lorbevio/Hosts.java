package com.talralix.lorbevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.RazerPaymentServer;
import standin.SdkServer;

/**
 * The hosts' part of a run: the stand-in servers on the ports of the app's settings, the billing
 * stand-in registered as the Play Store would be, and MainActivity started with its permissions.
 */
public class Hosts {

	public static void startServers(Context context) throws Exception {
		Bundle settings = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		SdkServer.start(Uri.parse(settings.getString("com.lorbevio.sdk.SERVER_URL")).getPort());
		RazerPaymentServer.start(Uri.parse(settings.getString("com.daltanor.payment.SANDBOX_URL")).getPort());
		RazerPaymentServer.start(Uri.parse(settings.getString("com.daltanor.payment.PRODUCTION_URL")).getPort());
	}

	/** MainActivity started, with the phone and storage permissions granted. */
	public static ActivityController<MainActivity> launchMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startServers(app);
		BillingHost.register();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 15 s");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
