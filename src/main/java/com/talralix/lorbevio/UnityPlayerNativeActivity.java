package com.talralix.lorbevio;

/**
 * The engine's native player activity, under the name the local UnityPlayerActivity extends.
 */
public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {
}
