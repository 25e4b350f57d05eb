/*
 * Checks the SDKManager calls the game makes, against a MainActivity started by Hosts.launchMain.
 * Results are read from UnityPlayer.messages() (index 1 is the method name, index 2 the payload),
 * from requests SdkServer received, from Tracker and AIHelpSupport records, and from stored
 * preferences. login() runs the whole sign-in: SDKManager.Login starts GoogleLoginActivityApi,
 * which starts the account chooser, and the test answers it with an Intent. An Intent without an
 * id gives a guest login, and one with an id gives a platform login. Both SDKManager and the
 * UnityPlayer message list are static and shared across tests, so tests clear messages and reset
 * flags they change.
 */
package com.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.aihelp.AIHelpSupport;
import com.kochava.base.Tracker;
import com.lorbevio.sdk.CrashCatchHandler;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.util.PreferenceUtil;
import com.talralix.lorbevio.Hosts;
import com.talralix.lorbevio.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.SdkServer;

/**
 * The calls that the game's Unity scripts make on SDKManager, from a started MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

	private MainActivity main;
	/**
	 * The singleton keeps state between tests, which is why
	 * fullScreenOnFocusAndFirstTouchSkipsVideo resets SetIsPlayingVideo at its end.
	 */
	private final SDKManager sdk = SDKManager.getInstance();

	@Before
	public void start() throws Exception {
		// Cleared before the launch so that messages left by earlier tests are gone.
		UnityPlayer.clearMessages();
		main = Hosts.launchMain().get();
	}

	@Test
	public void startInitialisesTheSdk() {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCatchHandler);
		assertEquals(main, UnityPlayer.currentActivity);
		assertEquals(main, sdk.GetActivity());
		assertEquals("com.talralix.lorbevio", PreferenceUtil.getString(main, "fbapp_pack"));
		assertEquals("Light in Chaos", PreferenceUtil.getString(main, "gameCurrencyName"));
		assertEquals("YOUR_PAY_KEY_1", PreferenceUtil.getString(main, "molSanboxSecretKey"));
		assertEquals("YOUR_PAY_KEY_4", PreferenceUtil.getString(main, "molProductApplicationCode"));
		assertTrue(GooglePayApi.getIabHelper() != null);
		assertFalse(Tracker.getDeviceId().isEmpty());
	}

	@Test
	public void fullScreenOnFocusAndFirstTouchSkipsVideo() {
		main.onWindowFocusChanged(true);
		// Masking with the three flags checks that all three are set, whatever other visibility
		// bits are on.
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				main.getWindow().getDecorView().getSystemUiVisibility()
						& (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));

		sdk.SetIsPlayingVideo(true);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		// While a video plays, a down touch is not dispatched (false), and that touch marks the
		// video as skipped.
		assertFalse(main.dispatchTouchEvent(down));
		// Only the first touch is swallowed.
		assertTrue(sdk.SkipVideo());
		// Resets the shared flag so later tests see touches normally.
		sdk.SetIsPlayingVideo(false);
	}

	@Test
	public void failedGoogleSignInFallsBackToGuestLogin() throws Exception {
		// An empty result, with no id, counts as a failed sign-in, and the SDK logs in as a guest
		// through /login/guest.
		JSONObject login = login(new Intent());
		assertEquals("guest", login.getString("productCode"));
		assertFalse(SdkServer.received("/login/guest").isEmpty());
		assertEquals(login.getString("userId"), com.lorbevio.sdk.PopApi.getNowLoginUser());
		assertFalse(login.getString("token").isEmpty());
	}

	@Test
	public void googleSignInIsStoredAndLogsInByPlatform() throws Exception {
		JSONObject first = login(new Intent().putExtra("id", "g-100").putExtra("email", "p@mail.example"));
		assertEquals("platform2", first.getString("productCode"));
		// The signed-in id is kept under "ggid" for later logins.
		assertEquals("g-100", PreferenceUtil.getString(main, "ggid"));

		// The stored Google id logs in without the account chooser, as the same user.
		int platformLogins = SdkServer.received("/login/platform").size();
		UnityPlayer.clearMessages();
		sdk.Login("");
		// The activity started from main must finish without starting the chooser, because "ggid"
		// is already stored.
		Activity loginActivity = Robolectric.buildActivity(GoogleLoginActivityApi.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(loginActivity.isFinishing());
		assertNull(shadowOf(loginActivity).getNextStartedActivity());
		JSONObject second = awaitMessage("OnLoginSuccess");
		assertEquals(first.getString("userId"), second.getString("userId"));
		// Indexing at the earlier count picks the first /login/platform request made after it.
		assertEquals("g-100", SdkServer.received("/login/platform").get(platformLogins).get("platformUserId"));
	}

	@Test
	public void accountSwitchLogsOutAndNextLoginReportsTheNewSession() throws Exception {
		JSONObject guest = login(new Intent());
		sdk.Logout();
		assertEquals("OnLogout", last()[1]);

		UnityPlayer.clearMessages();
		// Signing in with a different id from the window switches the account, and Unity is told
		// OnLogout first.
		PPWindowManager.getInstance().OpenLorbevio();
		signInWith(new Intent().putExtra("id", "g-200").putExtra("email", "q@mail.example"));
		Hosts.await(() -> !UnityPlayer.messages().isEmpty());
		assertEquals("OnLogout", last()[1]);

		sdk.Login("");
		// After the switch, Login starts no activity and reports the new session straight away.
		assertNull(shadowOf(main).getNextStartedActivity());
		JSONObject switched = new JSONObject(last()[2]);
		assertEquals("OnLoginSuccess", last()[1]);
		assertEquals("platform2", switched.getString("productCode"));
		assertFalse(guest.getString("userId").equals(switched.getString("userId")));
	}

	@Test
	public void playerInfoReportsTheRoleAndTheTipChange() throws Exception {
		JSONObject guest = login(new Intent());
		PPWindowManager windows = PPWindowManager.getInstance();
		windows.SetSDKObject("SDK_Object");
		windows.SetHasTip(false);
		UnityPlayer.clearMessages();
		int reports = SdkServer.received("/role").size();

		// Reports the role: roleId is the long 42 as text, and userName is the logged-in guest's
		// userId. The tip turning on sends one OnHasTipStateChanged.
		sdk.SendPlayerInfo(4, 7, "S7", 42L, 1, "Hero", 0L, 3, 0, "Gang");
		Hosts.await(() -> windows.HasTip());
		assertEquals("OnHasTipStateChanged", last()[1]);
		assertEquals(1, UnityPlayer.messages().size());
		assertEquals("42", SdkServer.received("/role").get(reports).get("roleId"));
		assertEquals(guest.getString("userId"), SdkServer.received("/role").get(reports).get("userName"));

		// The same tip again tells Unity nothing.
		sdk.SendPlayerInfo(3, 7, "S7", 42L, 1, "Hero", 0L, 3, 0, "Gang");
		// "reports + 2" means both role reports have arrived.
		Hosts.await(() -> SdkServer.received("/role").size() == reports + 2);
		// A condition that is already true still runs one idle pass of the main looper, so a
		// message posted after the second report would be counted.
		Hosts.await(() -> true);
		// Still the one message from the first call, because the tip did not change.
		assertEquals(1, UnityPlayer.messages().size());
	}

	@Test
	public void playerEventsGoToKochava() {
		int sent = Tracker.events().size();
		sdk.SendPlayerInfo(4, 1, "S1", 1L, 1, "Hero", 0L, 0, 0, "");
		sdk.SendPlayerInfo(5, 1, "S1", 1L, 20, "Hero", 0L, 0, 0, "");
		sdk.SendPlayerInfo(5, 1, "S1", 1L, 15, "Hero", 0L, 0, 0, "");
		sdk.SendPlayerInfo(5, 1, "S1", 1L, 16, "Hero", 0L, 0, 0, "");
		sdk.SendPlayerInfo(6, 1, "S1", 1L, 16, "Hero", 0L, 12, 0, "");
		sdk.RechargeSuccess(500);
		sdk.RechargeSuccess(500);
		List<Tracker.Event> events = Tracker.events().subList(sent, Tracker.events().size());
		String[] names = new String[events.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = events.get(i).name + ":" + events.get(i).data.get("level") + ":" + events.get(i).data.get("description");
		}
		// Seven calls give five events, in the order asserted. Each entry joins event name, level
		// and description; "5:20:null" is an event named 5 with level 20 and no description.
		// RechargeSuccess(500) runs twice, yet only one "First Recharge" entry appears.
		assertArrayEquals(new String[] { "level1:null:null", "5:20:null", "level15:null:null", "vip12:null:null", "1:null:First Recharge" }, names);
	}

	@Test
	public void showCenterOpensTheConversationOfThePlayer() throws Exception {
		JSONObject guest = login(new Intent());
		sdk.ShowCenter(0);
		List<String> conversations = AIHelpSupport.conversations();
		// The last conversation opened must carry the logged-in player's userId.
		assertTrue(conversations.get(conversations.size() - 1).contains("user:" + guest.getString("userId")));
		assertTrue(conversations.get(conversations.size() - 1).startsWith("YOUR_AIHELP_APP_ID@YOUR_AIHELP_DOMAIN"));
	}

	@Test
	public void baseClassMessagesReachUnity() throws Exception {
		login(new Intent());
		UnityPlayer.clearMessages();
		sdk.QuitGame();
		sdk.OnQuitGame();
		sdk.OnLoginFailed();
		sdk.OnPaySuccess("O1");
		sdk.OnPayFailed("O2");
		sdk.LoginRapidly();
		String[] methods = new String[6];
		for (int i = 0; i < 6; i++) {
			// The replaceAll drops everything from the first "{", so JSON payloads vanish but
			// plain ones stay: "O1" gives "OnPaySuccessO1", and LoginRapidly's payload leaves just
			// "OnLoginSuccess".
			methods[i] = UnityPlayer.messages().get(i)[1] + UnityPlayer.messages().get(i)[2].replaceAll("\\{.*", "");
		}
		assertArrayEquals(new String[] { "OnNo3rdExiterProvide", "OnQuitGame", "OnLoginFailed", "OnPaySuccessO1", "OnPayFailedO2", "OnLoginSuccess" }, methods);
		// QuitGame answers OnNo3rdExiterProvide rather than quitting; the channel label is checked
		// as a fixed string.
		assertEquals("pf_cmge_pp", sdk.GetChannelLabel());
	}

	/** Login from Unity, the account chooser answering with the given result; the OnLoginSuccess payload. */
	private JSONObject login(Intent signInResult) throws Exception {
		UnityPlayer.clearMessages();
		sdk.Login("");
		signInWith(signInResult);
		return awaitMessage("OnLoginSuccess");
	}

	private void signInWith(Intent signInResult) {
		ActivityController<GoogleLoginActivityApi> controller =
				Robolectric.buildActivity(GoogleLoginActivityApi.class, shadowOf(main).getNextStartedActivity()).setup();
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		// Hands the chosen result to the login activity as the chooser's answer; the activity must
		// finish afterwards.
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, signInResult);
		assertTrue(controller.get().isFinishing());
	}

	private JSONObject awaitMessage(String method) throws Exception {
		// Checking for an empty list first keeps last() from throwing before any message arrives.
		Hosts.await(() -> !UnityPlayer.messages().isEmpty() && method.equals(last()[1]));
		return new JSONObject(last()[2]);
	}

	private static String[] last() {
		List<String[]> messages = UnityPlayer.messages();
		return messages.get(messages.size() - 1);
	}
}
