/*
 * Bridges a Unity game to the Pop SDK for one platform channel: it initializes the SDK, forwards
 * activity lifecycle calls, handles login and account switching, launches Google Play purchases,
 * and reports analytics events. Each SDK call triggered from the game is posted to the activity's
 * UI thread. Login results go back to Unity as JSON through UnitySendMessage. The account session,
 * the switch-account flag and the charge count are shared between these flows, so OnLoginSuccess
 * relies on a session already stored by the SDK login callback or by OnSwitchAccount.
 */
package com.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.lorbevio.sdk.CrashCatchHandler;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.bean.AccountSession;
import com.lorbevio.sdk.integratedinterface.PopIntergratedListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends CommonSDKManager {

	final int SHOW_CONVERSATION_VIP_LEVEL = 8;
	final int REQ_CODE_PMSPAY = 0x000B;

	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static SDKManager _instance;

	/**
	 * Seeded from the player's charge on CreatePlayer or Login events; RechargeSuccess reports a
	 * first recharge only while this is still zero.
	 */
	int chargeNum = 0;
	String _subChannelLabel = "";
	AccountSession _accountSession = null;
	/**
	 * Set by OnSwitchAccount and cleared by the next Login, which then reports success without
	 * opening the SDK login screen.
	 */
	boolean _isSwitchAccount = false;
	Map<String, Object> payMap = new HashMap<>();

	public static SDKManager getInstance() {
		if (_instance == null) {
			_instance = new SDKManager();
		}
		return _instance;
	}

	@Override
	public void OnApplicationCreate(android.app.Application app) {
		super.OnApplicationCreate(app);

		// Uses the same numeric id that OnActivityCreate passes to sdkNewInit.
		CrashCatchHandler.getInstance().init(app, 2137);
	}

	@Override
	public void OnActivityCreate(Activity activity) {
		super.OnActivityCreate(activity);
		PopSDKApi.sdkEnvironment(false);

		String[] productIds = new String[] { "101291633", "101291634", "101291636", "101291639", "101291640",
				"101291641", "101291642", "101291643", "101291645", "101291651", "101291648", "101291652", "101291653",
				"101291654", "101291655", "101291656", "101291657", "101291658", "101291659", "101291649", "101291650",
				"101291660", "101291661", "101291662", "101291663", "101291664", "101291665", "101291666", "101291667",
				"101291668", "101291669", "101291670", "101291671", "101291672", "101291673", "101291674", "101291675",
				"101291676", "101291677", "101291678", "101291679", "101291729", "101291730", "101291731", "101291732",
				"101291733", "101291734", "101291735", "101291737", "101291738", "101291739", "101291741", "101291736",
				"101291680", "101291681", "101291682", "101291683", "101291684", "101291685", "101291686", "101291687",
				"101291688", "101291689", "101291690", "101291691", "101291744", "101291745", "101291746", "101291692",
				"101291693", "101291694", "101291695", "101291696", "101291697", "101291698", "101291699", "101291747",
				"101291748", "101291749", "101291750", "101291751", "101291752", "101291753", "101291754", "101291755",
				"101291756", "101291757", "101291758", "101291759", "101291760", "101291761", "101291701", "101291702",
				"101291703", "101291704", "101291705", "101291706", "101291707", "101291708", "101291709", "101291762",
				"101291763", "101291764", "101291765", "101291766", "101291767", "101291768", "101291769", "101291770",
				"101291771", "101291772", "101291773", "101291710", "101291711", "101291712", "101291713", "101291714",
				"101291715", "101291716", "101291717", "101291718", "101291719", "101291720", "101291721", "101291644",
				"101291722", "101291723", "101291740", "101291724", "101291725", "101291726", "101291727", "101291728", };

		// Runs on every activity creation, with the product id list above, before the payment
		// setup call.
		PopSDKApi.sdkNewInit(activity, "com.talralix.lorbevio", 2137, "en",
				"YOUR_BILLING_PUBLIC_KEY",
				productIds, "fonts/ITCAVANTGARDESTD-DEMI.OTF",
				"YOUR_SERVICE_APP_ID", "USD", "Light in Chaos",
				0, "YOUR_AIHELP_APP_KEY",
				"YOUR_AIHELP_DOMAIN",
				"YOUR_AIHELP_APP_ID");

		PopSDKApi.sdkPayInit(activity,
				"YOUR_PAY_CLIENT_ID",
				"YOUR_PAY_CLIENT_SECRET",
				"YOUR_PAY_KEY_1",
				"YOUR_PAY_KEY_2",
				"YOUR_PAY_KEY_3",
				"YOUR_PAY_KEY_4",
				"YOUR_PAY_KEY_5", "YOUR_PAY_KEY_6",
				"YOUR_PAY_LIVE_KEY",
				"YOUR_PAY_KEY_7");
	}

	@Override
	public void OnActivityPause() {
		super.OnActivityPause();
		PopSDKApi.onPause(_activity);
	}

	@Override
	public void OnActivityResume() {
		super.OnActivityResume();
        PopSDKApi.onResume(_activity);
	}

	@Override
	public void OnActivityDestroy() {
		super.OnActivityDestroy();
		PopSDKApi.onDestroy();
	}

	@Override
	public void OnActivityResult(final int requestCode, final int resultCode,
			final Intent reqData) {
		super.OnActivityResult(requestCode, resultCode, reqData);
		// Every activity result is forwarded to the SDK, whatever its request code.
		PopSDKApi.onActivityResult(requestCode, resultCode, reqData);
	}

	@Override
	public void Init() {
		super.Init();
	}

	@Override
	public void Login(String args) {
		if (_isSwitchAccount) {
			_isSwitchAccount = false;
			OnLoginSuccess();
		} else
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The callback stores the session first because OnLoginSuccess reads it to
					// build the reply.
					PopSDKApi.sdkLogin(_activity, 0, new PopApi.LoginListener() {
						public void onLoginFinished(AccountSession session) {
							_accountSession = session;
							OnLoginSuccess();
						}
					});
				}
			});
	}

	@Override
	protected void PayImpl() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Appending the current time in milliseconds makes each order string distinct even
				// when customStr repeats.
				String customPrcode = _payInfo.customStr + System.currentTimeMillis();
				// getBytes uses the platform default charset before Base64 encoding.
				String extStr = new String(Base64.encodeBase64(customPrcode.getBytes()));
				// Price arrives in hundredths, so 1999 becomes "19.99" and 500 becomes "5.0".
				String realPrice = String.valueOf(_payInfo.price / 100f);
				PopSDKApi.sdkGooglePay(_activity, extStr, String.valueOf(_gameEventInfo.serverId), String.valueOf(_gameEventInfo.playerId), _payInfo.sdkCommodityId, realPrice);
			}
		});
	}

	@Override
	public void Logout() {
		OnLogout();
	}

	@Override
	protected void SendPlayerInfoImpl() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// valueOf throws IllegalArgumentException if eventType doesn't match a constant
				// name exactly.
				TrackEventType eventType = TrackEventType.valueOf(_gameEventInfo.eventType);

				if (eventType == TrackEventType.CreatePlayer || eventType == TrackEventType.Login) {
					chargeNum = _gameEventInfo.charge;
                    PopSDKApi.sdkGetServerAndRoleIdInit(_activity, String.valueOf(_gameEventInfo.serverId), String.valueOf(_gameEventInfo.playerId),
						_gameEventInfo.playerName, new PopIntergratedListener() {

							@Override
							public void onTip(boolean hasTip) {
								PPWindowManager.getInstance().SetHasTip(hasTip);
							}

					}, _gameEventInfo.vipLevel);

					if (eventType == TrackEventType.CreatePlayer) {
						// A created player always gets a level event for its current level,
						// whether or not that level is in levelPointList.
						PopSDKApi.sdkDataAnalysisCustomEvents(String.format("level%d", _gameEventInfo.playerLevel), "");
					}
				}
				else if (eventType == TrackEventType.LevelUp) {
					// Level 20 is reported as a level-complete event and is not in levelPointList,
					// so it produces no custom event.
					if (_gameEventInfo.playerLevel == 20)
						PopSDKApi.sdkDataAnalysisLevelComplete(20 + "");
					// The list has no duplicates, so at most one custom event is sent per
					// level-up.
					for (int i = 0; i < levelPointList.length; i++) {
						if (levelPointList[i] == _gameEventInfo.playerLevel) {
							PopSDKApi.sdkDataAnalysisCustomEvents(String.format("level%d", _gameEventInfo.playerLevel), "");
						}
					}
				}
				else if (eventType == TrackEventType.VipLevelUp) {
					// Only VIP levels 6, 12 and 13 are reported.
					for (int i = 0; i < vipPointList.length; i++) {
						if (vipPointList[i] == _gameEventInfo.vipLevel) {
							PopSDKApi.sdkDataAnalysisCustomEvents(String.format("vip%d", _gameEventInfo.vipLevel), "");
						}
					}
				}
			}
		});
	}

	@Override
	public void OnLoginSuccess() {
		// Needs a non-null _accountSession; a null session throws NullPointerException, which the
		// JSONException handler does not catch.
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("userId", _accountSession.getUserName());
			// The token value comes from the session's area field, and productCode from its user
			// channel.
			jsonobj.put("token", _accountSession.getArea());
			jsonobj.put("productCode", _accountSession.getUserChan());
			// channel and channelLabel both carry the platform type.
			jsonobj.put("channel",_platformType);
			jsonobj.put("channelLabel",_platformType);
			jsonobj.put("subChannelLabel",_subChannelLabel);
			jsonobj.put("customParam", "");
			UnityPlayer.UnitySendMessage(UNITY_OBJECT,
					"OnLoginSuccess", jsonobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void ShowCenter(int type){
		PopSDKApi.sdkOpenSDKKefu(_activity);
	}

    public String GetChannelLabel() {
        return _subChannelLabel;
    }

    /**
     * Platform type and sub-channel label get the same value, so GetChannelLabel returns the
     * platform type unless the label is changed later.
     */
    public SDKManager() {
        _platformType = "pf_cmge_pp";
        _subChannelLabel = "pf_cmge_pp";
        _notifyUrl = "";
    }

	public Activity GetActivity() {
		return _activity;
	}

	/// Player and VIP levels that are reported as analytics events
	int[] levelPointList = { 1, 2, 3, 4, 5, 6, 15, 21, 28, 34, 38, 41, 43, 46,
			48, 50, 52, 53, 55, 56, 57, 58 };
	int[] vipPointList = { 6, 12, 13 };

	public GameEventInfo GetGameEventInfo() {
		return _gameEventInfo;
	}

	/**
	 * Stores the new session and raises the flag before logging out, so the game's next Login call
	 * reports success with this session directly.
	 */
	public void OnSwitchAccount(AccountSession session) {
		_accountSession = session;
		_isSwitchAccount = true;
		OnLogout();
	}

	@Override
	public void RechargeSuccess(final int amount) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: Login with charge 0, then RechargeSuccess(300) sends the achievement
				// once and sets chargeNum to 300, so later calls do nothing. An amount of 0 leaves
				// chargeNum at zero, so the event can fire again.
				if (chargeNum == 0) {
					Log.d("Unity", "track first recharge");
					chargeNum += amount;
					PopSDKApi.sdkDataAnalysisAchievement("First Recharge");
				}
			}
		});
	}
}
