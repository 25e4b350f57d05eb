/*
 * Lazily created singleton that keeps a tip flag for Unity and opens the PopSDKApi interface.
 * Changes to the tip flag are sent to the Unity object set by SetSDKObject, so that must be called
 * first or messages go to an empty object name. A login finished inside the SDK interface is
 * passed on to SDKManager.OnSwitchAccount.
 */
package com.sdk.common;

import android.app.Activity;

import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.bean.AccountSession;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

public class PPWindowManager {
    String _sdkObject = "";
    boolean _hasTip = false;

    private static PPWindowManager _instance;


    /**
     * Lazy creation without synchronization, so calls are expected from a single thread.
     */
    public static PPWindowManager getInstance() {
        if (_instance == null) {
            _instance = new PPWindowManager();
        }

        return _instance;
    }

    public void SetSDKObject(String sdkObject) {
        _sdkObject = sdkObject;
    }

    public boolean IsOpen() {
        return true;
    }

    public boolean HasTip() {
        return _hasTip;
    }

    public void SetHasTip(boolean tip) {
        // Unity is messaged only when the value actually changes. Repeated calls with the same
        // value send nothing.
        if (_hasTip != tip) {
            _hasTip = tip;

            UnityPlayer.UnitySendMessage(_sdkObject, "OnHasTipStateChanged", "");
        }
    }

    public void OpenLorbevio() {
        Activity activity = SDKManager.getInstance().GetActivity();
        int level = SDKManager.getInstance().GetGameEventInfo().vipLevel;
        UUID uuid = UUID.randomUUID();
        // A UUID string is 36 chars with four hyphens. Keeping the first 32 cuts off the last four
        // hex digits but keeps the hyphens, and a new id is made on every call.
        String userId = uuid.toString().substring(0, 32);
        PopSDKApi.sdkShowInterface(activity, level, userId, new PopApi.LoginListener() {
            @Override
            public void onLoginFinished(AccountSession session) {
                // Runs when the SDK reports a finished login and hands the session to SDKManager
                // as an account switch.
                SDKManager.getInstance().OnSwitchAccount(session);
            }
        });
    }
}
