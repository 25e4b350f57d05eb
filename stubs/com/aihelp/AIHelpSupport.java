/*
 * Stand-in for the AIHelp customer-service SDK (not served here): it keeps its set-up and the
 * conversations opened, in place of the conversation screen of the outside service.
 */
package com.aihelp;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AIHelpSupport {

	private static String appKey;
	private static String domain;
	private static String appId;
	private static final List<String> conversations = new ArrayList<String>();

	public static synchronized void init(Context context, String appKey, String domain, String appId) {
		AIHelpSupport.appKey = appKey;
		AIHelpSupport.domain = domain;
		AIHelpSupport.appId = appId;
	}

	/**
	 * Opens the conversation of the given player with the app's support; nothing opens before init.
	 */
	public static synchronized void showConversation(String userId, String userName) {
		if (appKey == null) {
			Log.w("AIHelp", "showConversation before init");
			return;
		}
		String conversation = appId + "@" + domain + " user:" + userId + " name:" + userName;
		Log.d("AIHelp", "conversation " + conversation);
		conversations.add(conversation);
	}

	/** The conversations opened so far, in order. */
	public static synchronized List<String> conversations() {
		return new ArrayList<String>(conversations);
	}
}
