/*
 * Sends the SDK's requests to its server and turns the answers into login state, payments and
 * tracking. Every request starts from params(), which adds the game id and the current user name,
 * goes out through post(), and has its answer checked by answer(), which returns null for anything
 * but a success. A successful login sets the static user name and bind state that later requests
 * and callers read. An order answer hands the server's order id to the Google or MOL payment
 * screen, and a reported purchase is tracked only after the server accepts it.
 */
package com.lorbevio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.google.GooglePayApi;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.kochava.KochavaEventByGame;
import com.lorbevio.sdk.molpay.MolPay;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.HttpConnection;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's calls to its server: logins, orders, purchase reports and logs. The server's address
 * is the manifest setting com.lorbevio.sdk.SERVER_URL; every answer is JSON whose "code" is 0 on
 * success.
 */
public class PopApi {

	/**
	 * Pay types that payOrder opens a payment screen for; an order of any other type is made with
	 * nothing opened.
	 */
	public static final int PAY_TYPE_GOOGLE = 9;
	public static final int PAY_TYPE_MOL = 16;

	/**
	 * Made on the first sharedInstance call and reused after that.
	 */
	private static PopApi instance;
	/**
	 * Set by sdkNewInit through setGameId; until then params() sends 0.
	 */
	private static int gameId;
	private static boolean testflag = false;
	/**
	 * Empty until a login succeeds, so requests sent before login carry an empty userName.
	 */
	private static String nowLoginUser = "";

	/**
	 * Set from the last successful login's "bind" field, 1 meaning bound; false before any login.
	 */
	private boolean bindStatus = false;

	public interface LoginListener {
		void onLoginFinished(AccountSession session);
	}

	public static PopApi sharedInstance() {
		if (instance == null) {
			instance = new PopApi();
		}
		return instance;
	}

	public static void setGameId(int id) {
		gameId = id;
	}

	public static void setTestflag(boolean flag) {
		testflag = flag;
	}

	public static boolean isTestflag() {
		return testflag;
	}

	public static String getNowLoginUser() {
		return nowLoginUser;
	}

	/**
	 * log must not be null, since its text is read here; the server's answer is not read.
	 */
	public static void crashLog(Context context, String info, StringBuffer log, String type) {
		Map<String, Object> data = params();
		data.put("info", info);
		data.put("log", log.toString());
		data.put("type", type);
		post(context, "/crash", data, null);
	}

	/**
	 * The SDK's own login: a guest account of this device.
	 */
	public void initLogin(Activity activity, LoginListener listener) {
		Map<String, Object> data = params();
		// Sends the stored device id, which stays the same on every call on this device.
		data.put("deviceId", deviceId(activity));
		login(activity, "/login/guest", data, listener);
	}

	/**
	 * Login with the id of another platform's account (2: Google).
	 */
	public void otherLoginPlat(Activity activity, String platformUserId, int platform, int flag, LoginListener listener, String extra) {
		Map<String, Object> data = params();
		data.put("deviceId", deviceId(activity));
		data.put("platform", platform);
		data.put("platformUserId", platformUserId);
		// Uses the same login handling as the guest login, so the session, user name and bind
		// state are replaced in the same way.
		login(activity, "/login/platform", data, listener);
	}

	public void initPayOrder(Context context, int payType, String serverId, String productId, String price, String roleId, String cpOrderId, int flag, String otherCurrency, Float otherCurrencyPrice) {
		payOrder(context, payType, serverId, productId, price, roleId, cpOrderId, otherCurrency, otherCurrencyPrice);
	}

	public void initSDKPayOrder(Context context, int payType, String productId, String price, String cpOrderId, int flag, String otherCurrency, Float otherCurrencyPrice) {
		// No server or role: both go to the server as empty strings.
		payOrder(context, payType, "", productId, price, "", cpOrderId, otherCurrency, otherCurrencyPrice);
	}

	/**
	 * Reports a purchase to the server, which credits it to the order; a credited purchase is then tracked.
	 */
	public void lorbevioSDKPaySuccess(Context context, final int payType, final String productId, String extra, final String originalJson, final String signature, final float price, String currency, String orderId, int flag) {
		Map<String, Object> data = params();
		data.put("payType", payType);
		data.put("orderId", orderId);
		data.put("productId", productId);
		data.put("price", price);
		data.put("originalJson", originalJson);
		data.put("signature", signature);
		post(context, "/pay/success", data, new HttpConnection.CallbackListener() {
			@Override
			public void callBack(String key, String statusCode) {
				// Tracking runs only on a code 0 answer; a refused or unreadable answer is only
				// logged.
				if (answer(key) == null) {
					Log.d("SDK", "PopApi-paySuccess failed:" + key);
					return;
				}
				Kochava.onGooglePlayPurchaseResult(price, originalJson, signature);
				KochavaEventByGame.licPrice(String.valueOf(price));
				KochavaEventByGame.bwPrice(productId, String.valueOf(price));
			}
		});
	}

	public boolean isBindStatus() {
		return bindStatus;
	}

	public void kochavaSourceEvent(Context context, String event) {
		KochavaEventByGame source = KochavaEventByGame.sharedInstance();
		Map<String, Object> data = params();
		data.put("event", event);
		// The attribution fields come from the KochavaEventByGame instance as it stands at call
		// time; the answer is not read.
		data.put("kochavaDeviceId", Kochava.myKochavaDeviceId());
		data.put("deviceIp", source.getDeviceIp());
		data.put("network", source.getNetworkName());
		data.put("campaignId", source.getCampaignId());
		data.put("campaign", source.getCampaignName());
		data.put("tracker", source.getTrackerName());
		data.put("trackerId", source.getTrackerId());
		data.put("siteId", source.getSiteId());
		data.put("creativeId", source.getCreativeId());
		data.put("country", source.getCountry());
		data.put("deviceVer", source.getDeviceVer());
		data.put("deviceType", source.getDeviceType());
		data.put("matchedBy", source.getMatchedBy());
		post(context, "/event/source", data, null);
	}

	private void login(final Activity activity, String uri, Map<String, Object> data, final LoginListener listener) {
		final Context appContext = activity.getApplicationContext();
		post(activity, uri, data, new HttpConnection.CallbackListener() {
			@Override
			public void callBack(String key, String statusCode) {
				JSONObject json = answer(key);
				// On failure a toast shows and the listener is not called, so the listener only
				// ever sees successful logins.
				if (json == null) {
					UiUtil.showToast(appContext, "Login failed, please try again.");
					return;
				}
				AccountSession session = new AccountSession(json.optString("userName"), json.optString("area"), json.optString("userChan"));
				// Set before the listener runs, so requests that the listener makes already carry
				// the new user.
				nowLoginUser = session.getUserName();
				// optInt gives 0 for a missing field, so an answer with no "bind" means not bound.
				bindStatus = json.optInt("bind") == 1;
				Kochava.setUserId(nowLoginUser);
				if (listener != null) {
					listener.onLoginFinished(session);
				}
			}
		});
	}

	/**
	 * The server makes the order; its id goes on to the payment of the pay type.
	 */
	private void payOrder(final Context context, final int payType, String serverId, final String productId, final String price, final String roleId, final String cpOrderId, final String otherCurrency, final Float otherCurrencyPrice) {
		Map<String, Object> data = params();
		data.put("payType", payType);
		data.put("serverId", serverId);
		data.put("roleId", roleId);
		data.put("productId", productId);
		data.put("price", price);
		data.put("cpOrderId", cpOrderId);
		data.put("otherCurrency", otherCurrency);
		data.put("otherCurrencyPrice", otherCurrencyPrice);
		post(context, "/pay/order", data, new HttpConnection.CallbackListener() {
			@Override
			public void callBack(String key, String statusCode) {
				JSONObject json = answer(key);
				if (json == null) {
					UiUtil.showToast(context, "Failed to create the order, please try again.");
					return;
				}
				String orderId = json.optString("orderId");
				// Both pay types cast the context to Activity, so callers must pass an Activity.
				// MOL also needs price to parse as a float, e.g. "4.99" gives 4.99f.
				if (payType == PAY_TYPE_GOOGLE) {
					GooglePayApi.payGameCoin((Activity) context, productId, price, orderId, cpOrderId);
				} else if (payType == PAY_TYPE_MOL) {
					MolPay.showMolPay((Activity) context, orderId, cpOrderId, Float.valueOf(price), roleId, otherCurrency, otherCurrencyPrice);
				}
			}
		});
	}

	/**
	 * The fields of every request: the game and the logged-in user.
	 */
	static Map<String, Object> params() {
		// A new map on each call, so callers can add their own fields to it.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("gameId", gameId);
		data.put("userName", nowLoginUser);
		return data;
	}

	static void post(Context context, String uri, Map<String, Object> data, HttpConnection.CallbackListener listener) {
		new HttpConnection().create(context, HttpConnection.POST, serverUrl(context), uri, data, listener);
	}

	/**
	 * The server's answer when it succeeded, else null ("fail" or an error code).
	 */
	static JSONObject answer(String key) {
		try {
			JSONObject json = new JSONObject(key);
			// A missing code reads as -1, so only an explicit 0 succeeds: {"code":0} returns the
			// object, while {"code":2} and an answer with no code return null, and text that is
			// not JSON, such as "fail", ends in the catch.
			if (json.optInt("code", -1) == 0) {
				return json;
			}
			Log.d("SDK", "PopApi-server refused:" + key);
		} catch (JSONException e) {
			Log.d("SDK", "PopApi-no answer:" + key);
		}
		return null;
	}

	private static String serverUrl(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("com.lorbevio.sdk.SERVER_URL");
		} catch (PackageManager.NameNotFoundException e) {
			// If the package's info cannot be found, the base address is empty.
			return "";
		}
	}

	/**
	 * This device's id for the guest account, made once and kept.
	 */
	private static String deviceId(Context context) {
		String id = PreferenceUtil.getString(context, "deviceId");
		// An empty stored value means no id has been kept yet; a random UUID is then made and
		// stored, so later calls return the same id.
		if ("".equals(id)) {
			id = UUID.randomUUID().toString();
			PreferenceUtil.pubString(context, "deviceId", id);
		}
		return id;
	}
}
