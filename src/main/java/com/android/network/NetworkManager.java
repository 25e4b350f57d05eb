/*
 * Process-wide singleton that holds the application context and a NetworkState, and builds
 * configured HttpURLConnection objects for HTTPRequest. getInstance creates the instance on first
 * use; later calls only swap the stored context. refreshNetWorkState re-reads the network type,
 * which also updates the connected flag that HTTPRequest checks. After clean, the next getInstance
 * builds a fresh instance with a new NetworkState.
 */
package com.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.daltanor.payment.util.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;

public final class NetworkManager {
	private static NetworkManager instance;
	private static final String tag = "mol_NetworkManager";
	private NetworkState.Type apnType;
	public static final String USER_AGENT_STR = "android/2.0.0";

	private NetworkManager(Context mContext) {
		super();
		debug("newNetworkManager(): " + hashCode());
		// Storing the application context instead of the passed one keeps the long-lived singleton
		// from holding a shorter-lived context.
		this.mContext = mContext.getApplicationContext();
		mNetworkState = new NetworkState();
		// getApnType also sets NetworkState's connected flag as a side effect, so the flag is
		// valid from construction on.
		apnType = mNetworkState.getApnType(this.mContext);
	}

	public static void clean() {
		instance = null;
	}

	private static void debug(String o) {
		LogUtils.logDebug(tag, o);
	}

	/**
	 * On later calls a null context is ignored, but the first call dereferences it in the
	 * constructor.
	 */
	public static NetworkManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkManager(context);
		} else {
			instance.updateContext(context);
		}
		return instance;
	}

	protected Context mContext;
	public NetworkState mNetworkState;

	/**
	 * Does nothing until getInstance has created the instance.
	 */
	public static void refreshNetWorkState(Context context) {
		if (instance != null) {
			instance.updateContext(context);
			instance.apnType = instance.mNetworkState
					.getApnType(instance.mContext);
		}
	}

	private void updateContext(Context context) {
		if (context != null)
			this.mContext = context.getApplicationContext();
	}

	/**
	 * 获得连接
	 * 
	 * @throws IOException
	 */
	public final HttpURLConnection getConnection(Context mContext, String url,
			String postStr) throws IOException {
		HttpURLConnection urlConn;
		debug("==open urlconnection== : " + url);
		// openConnection does not connect yet; the network is only reached when HTTPRequest writes
		// the body or reads the status code.
		urlConn = (HttpURLConnection) new URL(url).openConnection();
		String method = "GET";
		if (!TextUtils.isEmpty(postStr)) {
			method = "POST";
		}
		urlConn.setRequestMethod(method);
		urlConn.setRequestProperty("Accept", "*/*");
		// 20000 ms, i.e. 20 s to connect and 20 s for each read.
		urlConn.setConnectTimeout(20000);
		urlConn.setReadTimeout(20000);
		urlConn.setRequestProperty("Charset", "UTF-8");
		urlConn.setRequestProperty("User-Agent", USER_AGENT_STR);
		urlConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		urlConn.setDoInput(true);
		urlConn.setUseCaches(false);
		// With redirects off, a 302 reaches HTTPRequest's switch unchanged instead of being
		// followed.
		urlConn.setInstanceFollowRedirects(false);

		return urlConn;
	}

	protected final void saveSession(HttpResponse response) {
	}

}
