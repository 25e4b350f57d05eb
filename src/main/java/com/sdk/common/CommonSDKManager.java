/*
 * Base class for the bridge between a Unity game and a platform SDK. Unity calls the public
 * methods, and results go back to the Unity GameObject "SDK_Object" through
 * UnityPlayer.UnitySendMessage. Pay and SendPlayerInfo copy their arguments into the shared
 * PayInfo and GameEventInfo objects, then call the overridable PayImpl or SendPlayerInfoImpl,
 * which read those fields. _activity is set by Init or OnActivityCreate and cleared by
 * OnActivityDestroy. Most lifecycle and SDK hooks are empty here for subclasses to fill. The enums
 * turn integer codes from the game into typed values.
 */
package com.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class CommonSDKManager {


    /**
     * Integer codes accepted by ShowCenter.
     */
    public enum UserCenterType {
        BBS(0),
        VPlayer(1);


        private int value = 0;

        UserCenterType(int value) {
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String). Any code other than 0 or 1 returns null instead
         * of throwing.
         */
        public static UserCenterType valueOf(int value) {
            switch (value) {
                case 0:
                    return BBS;
                case 1:
                    return VPlayer;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    public final String CURRENCY = "星钻";

    /**
     * The integer index 0 to 8 follows declaration order, and each constant carries its currency
     * code string.
     */
    enum CurrencyType {
        Standard("Standard"),
        CNY("CNY"),
        USD("USD"),
        HKD("HKD"),
        TWD("TWD"),
        MYR("MYR"),
        SGD("SGD"),
        IDR("IDR"),
        THB("THB");

        private String value = "Standard";


        CurrencyType(String value) {
            this.value = value;
        }

        public static CurrencyType valueOf(int value) {
            switch (value) {
                case 0:
                    return Standard;
                case 1:
                    return CNY;
                case 2:
                    return USD;
                case 3:
                    return HKD;
                case 4:
                    return TWD;
                case 5:
                    return MYR;
                case 6:
                    return SGD;
                case 7:
                    return IDR;
                case 8:
                    return THB;
                default:
                    return null;
            }
        }

        public String value() {
            return this.value;
        }

        /**
         * Capitalized, so it does not override toString(). Code that calls toString() still gets
         * the constant name.
         */
        public String ToString() {
            return String.valueOf(value);
        }
    }

    /**
     * Codes are single bits, 1 to 32. valueOf accepts only one flag at a time, so a combined value
     * such as 3 (Login plus CreatePlayer) returns null.
     */
    enum TrackEventType1 {
        None(0),
        Login(1),
        CreatePlayer(2),
        LevelUp(4),
        VipLevelUp(8),
        QuitGame(16),
        OpenRechargeShop(32);

        private int value = 0;

        TrackEventType1(int value) {
            this.value = value;
        }

        public static TrackEventType1 valueOf(int value) {
            switch (value) {
                case 0:
                    return None;
                case 1:
                    return Login;
                case 2:
                    return CreatePlayer;
                case 4:
                    return LevelUp;
                case 8:
                    return VipLevelUp;
                case 16:
                    return QuitGame;
                case 32:
                    return OpenRechargeShop;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }

        public String ToString() {
            return String.valueOf(value);
        }
    }

    /**
     * Sequential codes. The same event names have different numbers than in TrackEventType1: Login
     * is 3 here but 1 there, so a code must be decoded with the enum it was produced from.
     */
    enum TrackEventType {
        None(0),
        GameUpdateStart(1),
        GameUpdateFinished(2),
        Login(3),
        CreatePlayer(4),
        LevelUp(5),
        VipLevelUp(6),
        QuitGame(7),
        OpenRechargeShop(8);

        private int value = 0;

        TrackEventType(int value) {
            this.value = value;
        }

        public static TrackEventType valueOf(int value) {
            switch (value) {
                case 0:
                    return None;
                case 1:
                    return GameUpdateStart;
                case 2:
                    return GameUpdateFinished;
                case 3:
                    return Login;
                case 4:
                    return CreatePlayer;
                case 5:
                    return LevelUp;
                case 6:
                    return VipLevelUp;
                case 7:
                    return QuitGame;
                case 8:
                    return OpenRechargeShop;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }

        public String ToString() {
            return String.valueOf(value);
        }
    }

    protected final String TAG = "Unity";

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call here. The method
     * names sent must exist on that object's scripts.
     */
    protected final String UNITY_OBJECT = "SDK_Object";

    protected final int GAME_RATE = 10;

    protected Activity _activity;

    protected String _platformType = "";

    protected String _notifyUrl = "";

    /**
     * A single instance is reused by every payment. Each Pay call overwrites all of its fields, so
     * an asynchronous PayImpl should copy what it needs before the next Pay.
     */
    protected PayInfo _payInfo = new PayInfo();

    protected GameEventInfo _gameEventInfo = new GameEventInfo();

    public GameEventInfo GetGameEventInfo() {
        return _gameEventInfo;
    }

    /**
     * Must run before anything uses _activity. OnActivityCreate can set it instead.
     */
    public void Init() {
        _activity = UnityPlayer.currentActivity;
    }

    public void Login(String s) {

    }

    public void Pay(int price, int currencyType, int commodityId, String commodityName, String sdkCommodityId, int count, String customStr, String callbackUrl) {
        _payInfo.price = price;
        _payInfo.currencyType = currencyType;
        _payInfo.commodityId = commodityId;
        _payInfo.sdkCommodityId = sdkCommodityId;
        _payInfo.commodityName = commodityName;
        _payInfo.count = count;
        // The short overload resets soulCount and platformId, so values from an earlier long-form
        // call do not carry over.
        _payInfo.soulCount = 0;
        _payInfo.customStr = customStr;
        _payInfo.callbackUrl = callbackUrl;
        _payInfo.platformId = "";

        PayImpl();
    }

    public void Pay(int price, int currencyType, int commodityId, String commodityName, String sdkCommodityId, int count, int soulCount, String customStr, String callbackUrl, String platformId) {
        _payInfo.price = price;
        _payInfo.currencyType = currencyType;
        _payInfo.commodityId = commodityId;
        _payInfo.sdkCommodityId = sdkCommodityId;
        _payInfo.commodityName = commodityName;
        _payInfo.count = count;
        _payInfo.soulCount = soulCount;
        _payInfo.customStr = customStr;
        _payInfo.callbackUrl = callbackUrl;
        _payInfo.platformId = platformId;

        PayImpl();
    }

    /**
     * Does nothing in the base class. Subclasses start the real purchase from the fields just
     * written to _payInfo.
     */
    protected void PayImpl() {
    }

    public void Logout() {
    }

    public void OnLogout() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLogout", "");
    }

    public void ShowCenter(int type) {
    }

    public void LoginRapidly() {
        // Calls OnLoginSuccess, which is empty here, so the base class sends nothing to Unity on a
        // rapid login.
        OnLoginSuccess();
    }

    /**
     * @param userId - 玩家id
     * @param level  - 玩家级别
     */
    public void SendPlayerInfo(int eventType, int serverId, String serverName, long userId, int level, String roleName, long roleCreateTime, int vipLevel, int soul, String gangName) {
        _gameEventInfo.eventType = eventType;

        _gameEventInfo.serverId = serverId;
        _gameEventInfo.serverName = serverName;
        // This overload zeroes accountId, gold and charge, so earlier values from the longer
        // overload are not reported again.
        _gameEventInfo.accountId = 0;
        _gameEventInfo.playerId = userId;
        _gameEventInfo.playerLevel = level;
        _gameEventInfo.playerName = roleName;
        _gameEventInfo.playerCreateTime = roleCreateTime;

        _gameEventInfo.vipLevel = vipLevel;
        _gameEventInfo.soul = soul;
        _gameEventInfo.gold = 0;
        _gameEventInfo.charge = 0;
        _gameEventInfo.gangName = gangName;

        SendPlayerInfoImpl();
    }

    /**
     * @param userId - 玩家id
     * @param level  - 玩家级别
     */
    public void SendPlayerInfo(int eventType, int serverId, String serverName, long accountId, long userId, int level, String roleName, long roleCreateTime, int vipLevel, int soul, int gold, int charge, String gangName) {

        _gameEventInfo.eventType = eventType;

        _gameEventInfo.serverId = serverId;
        _gameEventInfo.serverName = serverName;
        _gameEventInfo.accountId = accountId;

        _gameEventInfo.playerId = userId;
        _gameEventInfo.playerLevel = level;
        _gameEventInfo.playerName = roleName;
        _gameEventInfo.playerCreateTime = roleCreateTime;

        _gameEventInfo.vipLevel = vipLevel;
        _gameEventInfo.soul = soul;
        _gameEventInfo.gold = gold;
        _gameEventInfo.charge = charge;
        _gameEventInfo.gangName = gangName;

        SendPlayerInfoImpl();
    }

    /**
     * Called synchronously at the end of both SendPlayerInfo overloads, after _gameEventInfo is
     * fully written.
     */
    protected void SendPlayerInfoImpl() {

    }

    public void TrackEvent(int eventType) {

    }

    public void OnGameLoginSuccess(String account) {

    }

    public void OnLoginSuccess() {
    }

    public void OnLoginFailed() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginFailed", "");
    }

    public void OnPaySuccess(String orderId) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPaySuccess", orderId);
    }

    public void OnPayFailed(String orderId) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPayFailed", orderId);
    }

    public void OnApplicationPause(boolean ispaused) {
    }

    public void QuitGame() {
        // Base behavior only notifies Unity. Subclasses with their own exit flow override this
        // method.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT,"OnNo3rdExiterProvide", "");
    }

    public void OnQuitGame() {
        // Resources are released before Unity is told the game is quitting.
        ReleaseResource();

        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnQuitGame", "");
    }

    public String GetChannelLabel() {
        return _platformType;
    }

    public void ReleaseResource() {

    }

    public void ShowFloatWindow(boolean show) {

    }

    public void OnApplicationCreate(Application application) {

    }

    public void OnActivityCreate(Activity activity) {
        _activity = activity;
    }

    public void OnActivityStart() {

    }

    public void OnActivityRestart() {

    }

    public void OnActivityResume() {

    }

    public void OnActivityPause() {

    }

    public void OnActivityStop() {

    }

    public void OnActivityDestroy() {
        // Dropping the reference keeps a destroyed activity from being held. Later calls that use
        // _activity must wait for a new OnActivityCreate or Init.
        _activity = null;
    }

    public void OnActivityNewIntent(Intent intent) {

    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onBackPressed() {

    }

    boolean _isPlayingVideo = false;

    boolean _isSkipVideo = false;

    public void SetIsPlayingVideo(boolean b) {
        _isPlayingVideo = b;
        // Clearing the skip flag gives each newly started video its own swallowed first skip.
        _isSkipVideo = false;
    }

    public boolean GetIsPlayingVideo() {
        return _isPlayingVideo;
    }

    public boolean SkipVideo() {
        // The first skip request while a video plays is swallowed
        boolean result = true;
        // Example: while a video plays, the first call sets the flag and returns false, and the
        // second returns true. With no video playing, every call returns true.
        if (_isPlayingVideo && !_isSkipVideo) {
            _isSkipVideo = true;
            result = false;
        }

        return result;
    }

    public void ExitGameProcess() {
    }

    public void RechargeSuccess(int currencyAmount) {
    }


}
