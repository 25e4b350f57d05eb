/*
 * Gives the game its calls into the SDK and passes each one to the part that does the work: Google
 * sign-in and pay, PopApi's server requests, Kochava tracking and the AIHelp support chat.
 * sdkNewInit has to come first: it keeps the activity that onRequestPermissionsResult uses, sets
 * the game id that every server request sends, and initializes the payment, tracking and support
 * libraries. Login results reach the game through the PopApi.LoginListener it passes in, and the
 * role report's answer comes back through its PopIntergratedListener. The pause, resume and
 * activity-result hooks do nothing.
 */
package com.lorbevio.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.aihelp.AIHelpSupport;
import com.lorbevio.sdk.authorized.PopAuthorizedPortraitActivity;
import com.lorbevio.sdk.google.GoogleLoginActivityApi;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.integratedinterface.PopIntergratedListener;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.util.HttpConnection;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's entry points for the game.
 */
public class PopSDKApi {

	/**
	 * Kept by sdkNewInit; null before that, which onRequestPermissionsResult checks.
	 */
	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * true: the test environment (sandbox payments, plain http client).
	 */
	public static void sdkEnvironment(boolean testFlag) {
		PopApi.setTestflag(testFlag);
	}

	public static void sdkNewInit(Activity activity, String packageName, int gameId, String language, String googlePublicKey,
			String[] productIds, String fontPath, String kochavaAppGuid, String currency, String gameName, int orientation,
			String aihelpAppKey, String aihelpDomain, String aihelpAppId) {
		PopSDKApi.activity = activity;
		// Set here so that params() sends this game id on every later server request.
		PopApi.setGameId(gameId);
		PreferenceUtil.pubString(activity, "fbapp_pack", packageName);
		PreferenceUtil.pubString(activity, "gameCurrencyName", gameName);
		GooglePayApi.initSDKGoogle(activity, packageName, googlePublicKey, productIds);
		Kochava.init(activity, kochavaAppGuid, currency);
		AIHelpSupport.init(activity, aihelpAppKey, aihelpDomain, aihelpAppId);
	}

	/**
	 * Keeps the MOL keys that MolPay.onSDKBuyPressed reads.
	 */
	public static void sdkPayInit(Activity activity, String clientId, String clientSecret,
			String molSanboxSecretKey, String molSanboxApplicationCode, String molProductSecretKey, String molProductApplicationCode,
			String key5, String key6, String liveKey, String key7) {
		PreferenceUtil.pubString(activity, "molSanboxSecretKey", molSanboxSecretKey);
		PreferenceUtil.pubString(activity, "molSanboxApplicationCode", molSanboxApplicationCode);
		PreferenceUtil.pubString(activity, "molProductSecretKey", molProductSecretKey);
		PreferenceUtil.pubString(activity, "molProductApplicationCode", molProductApplicationCode);
	}

	/**
	 * flag 0: a failed Google sign-in falls back to the SDK's own login.
	 */
	public static void sdkLogin(Activity activity, int flag, PopApi.LoginListener listener) {
		// The Intent carries no extras, so these static setters are the only way the listener and
		// flag are handed over, and they are set before the activity starts.
		GoogleLoginActivityApi.setLoginListener_(listener);
		GoogleLoginActivityApi.setLoginFlag(flag);
		activity.startActivity(new Intent(activity, GoogleLoginActivityApi.class));
	}

	/**
	 * The account screen: signs in with another Google account; its login reaches the listener.
	 */
	public static void sdkShowInterface(Activity activity, int vipLevel, String userId, PopApi.LoginListener listener) {
		Log.d("SDK", "sdkShowInterface-vipLevel:" + vipLevel + "-userId:" + userId);
		// Clears the stored "ggid" value, then logs in with flag 1 rather than the fallback flag
		// 0.
		PreferenceUtil.pubString(activity, "ggid", "");
		sdkLogin(activity, 1, listener);
	}

	public static void sdkGooglePay(Activity activity, String cpOrderId, String serverId, String roleId, String productId, String price) {
		// GooglePayApi takes the arguments in another order: product and price come first and
		// cpOrderId last.
		GooglePayApi.showGameCoin(activity, productId, price, serverId, roleId, cpOrderId);
	}

	/**
	 * Reports the player's role to the server, whose answer tells whether the account center has a tip.
	 */
	public static void sdkGetServerAndRoleIdInit(Activity activity, String serverId, String roleId, String roleName,
			final PopIntergratedListener listener, int vipLevel) {
		// Starts from PopApi.params(), so the report also carries the game id and the logged-in
		// user.
		Map<String, Object> data = PopApi.params();
		data.put("serverId", serverId);
		data.put("roleId", roleId);
		data.put("roleName", roleName);
		data.put("vipLevel", vipLevel);
		PopApi.post(activity, "/role", data, new HttpConnection.CallbackListener() {
			@Override
			public void callBack(String key, String statusCode) {
				JSONObject json = PopApi.answer(key);
				// The listener hears only answers with code 0; a missing "tip" reads as 0 and
				// gives false.
				if (json != null && listener != null) {
					listener.onTip(json.optInt("tip") == 1);
				}
			}
		});
	}

	public static void sdkDataAnalysisCustomEvents(String event, String value) {
		Kochava.CustomEvents(event, value);
	}

	public static void sdkDataAnalysisLevelComplete(String level) {
		Kochava.levelComplete(level);
	}

	public static void sdkDataAnalysisAchievement(String achievement) {
		Kochava.achievement(achievement);
	}

	/**
	 * Opens the customer-service conversation of the logged-in player.
	 */
	public static void sdkOpenSDKKefu(Activity activity) {
		// The logged-in user name is passed as both arguments; before any login it is empty.
		AIHelpSupport.showConversation(PopApi.getNowLoginUser(), PopApi.getNowLoginUser());
	}

	/**
	 * A denied phone permission opens the screen that asks for it.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Bounded by both arrays, so a shorter grantResults cannot be overrun; each denied
		// phone-state entry starts the screen once.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])
					&& grantResults[i] == PackageManager.PERMISSION_DENIED && activity != null) {
				activity.startActivity(new Intent(activity, PopAuthorizedPortraitActivity.class));
			}
		}
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy() {
		// Of the lifecycle hooks, only this one passes anything on: the Google pay part is
		// released here.
		GooglePayApi.onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
