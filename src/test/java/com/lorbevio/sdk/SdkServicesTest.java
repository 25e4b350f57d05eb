/*
 * Drives the SDK through the app's MainActivity under Robolectric, while SdkServer records the
 * forms that reach each path. Tests compare a path's count before and after an action, so requests
 * from earlier tests do not matter. Kochava's Tracker is driven directly to deliver attribution
 * and to list sent events. Robolectric shadows expose the requested permissions, the started
 * intents and the shown dialogs.
 */
package com.lorbevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.kochava.base.Tracker;
import com.lorbevio.sdk.authorized.PopAuthorizedPortraitActivity;
import com.lorbevio.sdk.kochava.KochavaEventByGame;
import com.lorbevio.sdk.util.HttpConnection;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.talralix.lorbevio.BillingHost;
import com.talralix.lorbevio.Hosts;
import com.talralix.lorbevio.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

/**
 * The SDK's own services: the permission screen, crash reports, Kochava attribution and the server connection.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

	@Test
	public void deniedPhonePermissionWarnsAndOpensThePermissionScreen() throws Exception {
		// This test builds MainActivity directly, so it starts the servers and registers the
		// billing host itself first.
		Hosts.startServers(RuntimeEnvironment.getApplication());
		BillingHost.register();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup takes the activity to resume, which asks for phone state and then external storage
		// in one request.
		String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[1]);

		// Request code 1 with phone denied and storage granted brings a warning that names phone
		// permissions and starts the permission screen.
		main.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("phone permissions"));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(PopAuthorizedPortraitActivity.class.getName(), opened.getComponent().getClassName());

		// The screen is built from the very intent MainActivity started.
		ActivityController<PopAuthorizedPortraitActivity> screen = Robolectric.buildActivity(PopAuthorizedPortraitActivity.class, opened).setup();
		EditText text = screen.get().findViewById(R.id.authorized_portrait_textview1);
		assertEquals("Allow  Light in Chaos to make and manage phone calls to continue.", text.getText().toString());
		// Continue opens the app's details page in system settings, addressed by package.
		screen.get().findViewById(R.id.authorized_portrait_continue).performClick();
		Intent settings = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.talralix.lorbevio", settings.getDataString());

		// Back from the settings with the permission granted, the screen closes itself.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Coming back from settings with the permission granted makes the screen finish itself
		// during restart.
		screen.pause().stop().restart();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void storageDeniedWarnsWithoutThePermissionScreenAndCloseFinishes() throws Exception {
		MainActivity main = Hosts.launchMain().get();
		// When only storage is denied, the warning names storage and no activity is started.
		main.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("storage permissions"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// Built without an intent and only created; Close still finishes it.
		PopAuthorizedPortraitActivity screen = Robolectric.buildActivity(PopAuthorizedPortraitActivity.class).create().get();
		screen.findViewById(R.id.authorized_portrait_close).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void uncaughtExceptionReachesTheServerCrashLogAndEndsTheProcess() throws Exception {
		Hosts.launchMain();
		// Counting first lets the new crash log be found by index.
		int logs = SdkServer.received("/crash").size();
		// The process's own handler, as it stands before the SDK's init (once per process).
		List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		// init runs after the recording handler is installed, so the SDK's handler has it as the
		// previous handler; the number given is the gameId the log carries.
		CrashCatchHandler.getInstance().init(RuntimeEnvironment.getApplication(), 2137);
		IllegalStateException crash = new IllegalStateException("boom in the game");
		// The SDK's handler passes the throwable to the previous handler exactly once, and it
		// sends a crash log with the stack text, device info containing Android and the gameId as
		// a string.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertEquals(List.of(crash), handedOn);
		Hosts.await(() -> SdkServer.received("/crash").size() > logs);
		Map<String, String> log = SdkServer.received("/crash").get(logs);
		assertTrue(log.get("log").contains("IllegalStateException: boom in the game"));
		assertTrue(log.get("info").contains("Android"));
		assertEquals("2137", log.get("gameId"));
	}

	@Test
	public void firstAttributedResultFillsTheSourceAndSendsInstallOnce() throws Exception {
		MainActivity main = Hosts.launchMain().get();
		int events = SdkServer.received("/event/source").size();
		// An attribution whose attribution value is false is ignored, and nothing is stored under
		// kochavaAttributionData.
		Tracker.deliverAttribution("{\"attribution\":\"false\"}");
		assertEquals("", PreferenceUtil.getString(main, "kochavaAttributionData"));
		// The first real attribution fills the source, where a JSON null country reads as the text
		// null, and sends one install event carrying the campaign.
		Tracker.deliverAttribution("{\"network\":\"AdNet\",\"campaign\":\"Spring\",\"id_type\":\"adid\",\"country\":null}");
		KochavaEventByGame source = KochavaEventByGame.sharedInstance();
		assertEquals("AdNet", source.getNetworkName());
		assertEquals("adid", source.getDeviceType());
		assertEquals("null", source.getCountry());
		Hosts.await(() -> SdkServer.received("/event/source").size() == events + 1);
		Map<String, String> install = SdkServer.received("/event/source").get(events);
		assertEquals("install", install.get("event"));
		assertEquals("Spring", install.get("campaign"));

		// Later deliveries still update the source (the network becomes Other) but send no second
		// install; an empty delivery causes no failure.
		Tracker.deliverAttribution("{\"network\":\"Other\"}");
		Tracker.deliverAttribution("");
		Hosts.await(() -> true);
		// The awaits around a short sleep give any late send time to arrive before the count is
		// checked.
		Thread.sleep(300);
		Hosts.await(() -> true);
		assertEquals(events + 1, SdkServer.received("/event/source").size());
		assertEquals("Other", source.getNetworkName());
	}

	@Test
	public void onlyListedPricesAndProductsSendPriceEvents() throws Exception {
		Hosts.launchMain();
		int sent = Tracker.events().size();
		// Of the four calls, three send events, in the order 4.99, Quartercard and 1.99; 4.990 is
		// not taken as 4.99, so prices are matched as text.
		KochavaEventByGame.licPrice("4.99");
		KochavaEventByGame.licPrice("4.990");
		KochavaEventByGame.bwPrice("com.bladewings.lorbevio.02", "9.99");
		KochavaEventByGame.bwPrice("101291633", "1.99");
		List<String> names = new ArrayList<String>();
		for (Tracker.Event event : Tracker.events().subList(sent, Tracker.events().size())) {
			names.add(event.name);
		}
		assertEquals(List.of("4.99", "Quartercard", "1.99"), names);
	}

	@Test
	public void connectionAnswersOnTheMainThreadAndFailsReadably() throws Exception {
		MainActivity main = Hosts.launchMain().get();
		// The server URL comes from the manifest meta-data, so the test uses the same server as
		// the SDK.
		String server = main.getPackageManager().getApplicationInfo(main.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getString("com.lorbevio.sdk.SERVER_URL");
		final List<String> answers = new ArrayList<String>();
		// The listener asserts the main looper, so a callback made on the worker thread would fail
		// the test.
		HttpConnection.CallbackListener listener = (key, statusCode) -> {
			assertEquals(Looper.getMainLooper(), Looper.myLooper());
			answers.add(key + "|" + statusCode);
		};
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("event", "open");
		// Each request is awaited before the next, so the answers arrive in order: the POST gets
		// the body with 200, an unknown path gets fail with 404, and an unreachable port gets fail
		// with a null status.
		new HttpConnection().create(main, HttpConnection.POST, server, "/event/source", form, listener);
		Hosts.await(() -> answers.size() == 1);
		new HttpConnection().create(main, HttpConnection.GET, server, "/no/such/path", null, listener);
		Hosts.await(() -> answers.size() == 2);
		new HttpConnection().create(main, HttpConnection.GET, "https://127.0.0.1:1", "/", null, listener);
		Hosts.await(() -> answers.size() == 3);
		assertEquals("{\"code\":0}|200", answers.get(0));
		assertEquals("fail|404", answers.get(1));
		assertEquals("fail|null", answers.get(2));
		assertEquals("open", SdkServer.received("/event/source").get(SdkServer.received("/event/source").size() - 1).get("event"));
		// A failure never comes with status 200.
		assertFalse(answers.contains("fail|200"));
	}
}
