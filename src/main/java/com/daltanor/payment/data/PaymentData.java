/*
 * Holds the request fields shared by every payment call (application code, reference id, version,
 * signature and platform id) and turns them into parameter maps. An instance is built from caller
 * credentials, by copying another instance, or by parsing a JSON response. Subclasses override
 * getParams and getExtendedParams to add their own fields. The secret key is static, so all
 * instances share it and the latest two-argument constructor sets it.
 */
package com.daltanor.payment.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.NetworkManager;
import com.daltanor.payment.callback.ForwardingPaymentListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PaymentData {

	public static final String DEFAULT_VERSION = "v1";
	
	public static final String KEY_APPLICATION_CODE = "applicationCode";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_VERSION = "version";
	public static final String KEY_CUSTOMER_ID = "customerId";
	public static final String KEY_CLIENT_INFO = "clientInfo";
	public static final String KEY_PAYMENT_STATUS_CODE = "paymentStatusCode";
	public static final String KEY_PAYMENT_URL = "paymentUrl";
	public static final String KEY_RETURN_URL = "returnUrl";
    public static final String KEY_PLATFORM_ID = "platformId";
	
	/**
	 * Starts at 1. getParams leaves the key out only when the value is -9999.
	 */
	private int platformId = 1;
	private String version = DEFAULT_VERSION;
	private String applicationCode;
	private static String secretKey;
	private String referenceId;
	private String signature;

	/**
	 * Field initializers run first, so a copy always has platformId 1 because platformId is not
	 * copied. For a null source, version is "v1" and the other fields are null.
	 */
	public PaymentData(PaymentData payData) {
		if (payData != null) {
			applicationCode = payData.applicationCode;
			referenceId = payData.referenceId;
			version = payData.version;
			signature = payData.signature;
		}
	}

	public PaymentData(String response) {
		// -9999 marks a platformId that is absent from the response
		platformId = -9999;
		// Any parse error is swallowed. Fields read before the failure keep their values, and the
		// rest keep their defaults.
		try {
			JSONObject json = new JSONObject(response);

			if (json.has(KEY_APPLICATION_CODE))
				applicationCode = json.getString(KEY_APPLICATION_CODE);

			if (json.has("referenceId"))
				referenceId = json.getString("referenceId");

			if (json.has(KEY_SIGNATURE))
				signature = json.getString(KEY_SIGNATURE);

			if (json.has(KEY_VERSION))
				version = json.getString(KEY_VERSION);
			
				if(json.has(KEY_PLATFORM_ID))
				{
					platformId = json.getInt(KEY_PLATFORM_ID);
				}
		} catch (Exception e) {
		}
	}

	public PaymentData(String applicationCode, String secretKey) {
		this.applicationCode = applicationCode;
		PaymentData.secretKey = secretKey;
	}

	/**
	 * Builds the JSON text by hand. After the opening brace, two spaces and a quote, each entry
	 * appends key":"value",". The final two characters ," are then replaced by }. One entry a=1
	 * gives {  "a":"1"}, and an empty map gives { }.
	 */
	private static String toJsonString(HashMap map) {
		StringBuffer stringdata = new StringBuffer();

		stringdata.append("{").append("  \"");
		for (Map.Entry m : (Set<Map.Entry>) map.entrySet()) {
			stringdata.append(m.getKey() + "\":\"" + m.getValue() + "\",\"");
		}
		stringdata.replace(stringdata.length() - 2, stringdata.length(), "}");

		return stringdata.toString();
	}  

	public static boolean isNetworkAvailable(Context context) {
		NetworkManager.refreshNetWorkState(context);
		return NetworkManager.getInstance(context).mNetworkState.isAvailable();
	}  

	public static String getSecretKey() {
		return secretKey;
	}

	public HashMap getParams() {
		HashMap map = getBaseParams();
		if (platformId != -9999) {
			map.put(KEY_PLATFORM_ID, "" + platformId);
		}
		return map;
	}  
	public final void setReferenceId(String id) {
		referenceId = id;
	}

	public final boolean validate(ForwardingPaymentListener paymentListener) throws Exception {
		if (paymentListener == null) {
			throw new Exception(PaymentResult.ERROR_LISTENER_NULL);
		}

		// Both limits are inclusive: 1 to 50 characters pass. An empty, null or 51-character value
		// throws with the matching PaymentResult message.
		if (TextUtils.isEmpty(applicationCode) || applicationCode.length() > 50) {
			throw new Exception(PaymentResult.ERROR_INVALID_APPLICATION_CODE);
		}

		if (TextUtils.isEmpty(secretKey) || secretKey.length() > 50) {
			throw new Exception(PaymentResult.ERROR_INVALID_SECRET_KEY);
		}

		return true;
	}

	/**
	 * applicationCode and version are always put, even when null. referenceId is put only when
	 * non-empty.
	 */
	public final HashMap getBaseParams() {
		HashMap map = new HashMap();

		map.put(KEY_APPLICATION_CODE, applicationCode);

		if (!TextUtils.isEmpty(referenceId)) {
			map.put("referenceId", referenceId);
		}

		map.put(KEY_VERSION, version);

		return map;
	}

	/**
	 * Final, so it never picks up subclass fields. Use it when only the base fields are wanted.
	 */
	public final HashMap getBasicParams() {
		return getBaseParams();
	}

	/**
	 * Calls the overridable getParams, so it returns whatever a subclass's getParams builds.
	 */
	public HashMap getExtendedParams() {
		return getParams();
	}

	public final String getReferenceId() {
		return referenceId;
	}

	public final String getSignature() {
		return signature;
	}

	public final String getApplicationCode() {
		return applicationCode;
	}
}
