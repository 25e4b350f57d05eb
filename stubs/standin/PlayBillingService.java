// Stand-in for the Play Store's in-app billing service (what its BIND intent reaches on a phone),
// in memory. It answers unpaid: billing supported, nothing owned, and a purchase screen ends
// cancelled. Only payNext() (a test's own call) makes the next purchase go through; it then stays
// owned until consumed.
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService extends IInAppBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
	static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context context;
	// purchase token -> purchase, started on a purchase screen / paid and not consumed
	private final Map<String, JSONObject> pending = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private boolean payNext = false;
	private int lastId = 0;

	public PlayBillingService(Context context) {
		this.context = context;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return (apiVersion >= 3 && "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle answer = new Bundle();
		int response = isBillingSupported(apiVersion, packageName, type);
		if (response == OK && ownedPurchase(packageName, sku) != null)
			response = ITEM_ALREADY_OWNED;
		answer.putInt("RESPONSE_CODE", response);
		if (response != OK)
			return answer;
		lastId++;
		String token = "standin-token-" + lastId;
		try {
			JSONObject purchase = new JSONObject();
			purchase.put("orderId", "GPA.standin-" + lastId);
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", developerPayload);
			purchase.put("purchaseToken", token);
			pending.put(token, purchase);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending").putExtra("purchaseToken", token);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, lastId, screen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = new Bundle();
		int response = isBillingSupported(apiVersion, packageName, type);
		answer.putInt("RESPONSE_CODE", response);
		if (response != OK)
			return answer;
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			if (packageName.equals(purchase.optString("packageName"))) {
				data.add(purchase.toString());
				signatures.add(""); // the stand-in has no key to sign with
			}
		}
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		JSONObject purchase = owned.get(purchaseToken);
		if (purchase == null || !packageName.equals(purchase.optString("packageName")))
			return ITEM_NOT_OWNED;
		owned.remove(purchaseToken);
		return OK;
	}

	/** Test side: the next purchase screen ends paid. */
	public synchronized void payNext() {
		payNext = true;
	}

	/**
	 * Test side: plays the purchase screen of a buy intent and returns what it hands back to the
	 * app: paid (after payNext) the purchase, now owned; else user-cancelled.
	 */
	public synchronized Instrumentation.ActivityResult purchaseScreen(Intent buyIntent) {
		JSONObject purchase = pending.remove(buyIntent.getStringExtra("purchaseToken"));
		Intent data = new Intent();
		if (purchase == null || !payNext) {
			data.putExtra("RESPONSE_CODE", USER_CANCELED);
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		payNext = false;
		owned.put(purchase.optString("purchaseToken"), purchase);
		data.putExtra("RESPONSE_CODE", OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	private JSONObject ownedPurchase(String packageName, String sku) {
		for (JSONObject purchase : owned.values()) {
			if (packageName.equals(purchase.optString("packageName")) && sku.equals(purchase.optString("productId")))
				return purchase;
		}
		return null;
	}
}
