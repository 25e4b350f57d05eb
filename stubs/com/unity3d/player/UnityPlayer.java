/*
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it keeps the current
 * activity and, in place of the game's scripts, keeps and logs every message sent to them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	private static final List<String[]> messages = new ArrayList<String[]>();

	public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
		messages.add(new String[] { gameObject, method, message });
	}

	/** The messages sent so far, in order, each as {gameObject, method, message}. */
	public static synchronized List<String[]> messages() {
		return new ArrayList<String[]>(messages);
	}

	public static synchronized void clearMessages() {
		messages.clear();
	}
}
