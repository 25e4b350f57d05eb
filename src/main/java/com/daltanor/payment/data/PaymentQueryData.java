/*
 * Parses a payment-query response into two groups of fields. The common fields come through
 * PaymentData's JSON constructor, and the query fields (amount, channel, currency, ids and status)
 * are read here. It then writes them back out as request maps or into a Bundle. Fields absent from
 * the response keep their defaults, 0 for amount and channelId and null for strings, and are
 * skipped on output. amount is the exception and is always written.
 */
package com.daltanor.payment.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentQueryData extends PaymentData {
	private long amount;
	private int channelId;
	private String currencyCode;
	private String paymentId;
	private String customerId;
	private String paymentStatusCode;
	private String paymentStatusDate;
	private String virtualCurrencyAmount;

	public PaymentQueryData(String response) {
		super(response);
		// The same response is parsed a second time here. A parse error is swallowed, and the
		// fields read so far are kept.
		try {
			JSONObject json = new JSONObject(response);

			if (json.has("amount")) {
				amount = json.getLong("amount");
			}

			if (json.has("channelId")) {
				channelId = json.getInt("channelId");
			}

			if (json.has("currencyCode")) {
				currencyCode = json.getString("currencyCode");
			}

			if (json.has(KEY_CUSTOMER_ID)) {
				customerId = json.getString(KEY_CUSTOMER_ID);
			}

			if (json.has("paymentId")) {
				paymentId = json.getString("paymentId");
			}

			if (json.has(KEY_PAYMENT_STATUS_CODE)) {
				paymentStatusCode = json.getString(KEY_PAYMENT_STATUS_CODE);
			}

			if (json.has("paymentStatusDate")) {
				paymentStatusDate = json.getString("paymentStatusDate");
			}

			if (json.has("virtualCurrencyAmount")) {
				virtualCurrencyAmount = json.getString("virtualCurrencyAmount");
			}
		} catch (Exception e) {
		}
	}

	private void putFields(HashMap map) {
		if (map != null) {
			if (!TextUtils.isEmpty(paymentId)) {
				map.put("paymentId", paymentId);
			}

			if (!TextUtils.isEmpty(currencyCode)) {
				map.put("currencyCode", currencyCode);
			}

			// amount is always sent, as "0" when the response had none. channelId is sent only
			// when above 0.
			map.put("amount", amount + "");

			if (channelId > 0) {
				map.put("channelId", channelId + "");
			}

			if (!TextUtils.isEmpty(paymentStatusCode)) {
				map.put(KEY_PAYMENT_STATUS_CODE, paymentStatusCode);
			}

			if (!TextUtils.isEmpty(paymentStatusDate)) {
				map.put("paymentStatusDate", paymentStatusDate);
			}

			if (!TextUtils.isEmpty(virtualCurrencyAmount)) {
				map.put("virtualCurrencyAmount", virtualCurrencyAmount);
			}

			if (!TextUtils.isEmpty(customerId))
				map.put(KEY_CUSTOMER_ID, customerId);
		}
	}

	private String getPaymentStatusDate() {
		return paymentStatusDate;
	}

	private String getPaymentId() {
		return paymentId;
	}

	private int getChannelId() {
		return channelId;
	}

	private String getCustomerId() {
		return customerId;
	}

	@Override
	public final HashMap getParams() {
		HashMap map = null;
		try {
			// super.getParams adds platformId when the response carried it.
			map = super.getParams();
			putFields(map);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	public final void fillBundle(Bundle bundle) {
		if (bundle != null) {
			// Written even when it is 0. paymentStatusCode is not copied into the bundle.
			bundle.putLong("amount", amount);

			if (channelId > 0) {
				bundle.putInt("channelId", channelId);
			}

			if (!TextUtils.isEmpty(currencyCode)) {
				bundle.putString("currencyCode", currencyCode);
			}

			if (!TextUtils.isEmpty(customerId)) {
				bundle.putString(KEY_CUSTOMER_ID, customerId);
			}

			if (!TextUtils.isEmpty(paymentId)) {
				bundle.putString("paymentId", paymentId);
			}

			if (!TextUtils.isEmpty(paymentStatusDate)) {
				bundle.putString("paymentStatusDate", paymentStatusDate);
			}

			if (!TextUtils.isEmpty(virtualCurrencyAmount)) {
				// The string is parsed here. "12.50" is stored as 12.5, while a non-numeric value
				// such as "abc" makes parseDouble throw out of fillBundle.
				bundle.putDouble("virtualCurrencyAmount", Double.parseDouble(virtualCurrencyAmount));
			}
		}
	}

	@Override
	public final HashMap getExtendedParams() {
		HashMap map = null;
		try {
			// PaymentData.getExtendedParams calls getParams, which dispatches back to this class's
			// override. putFields therefore runs twice on the same map. The second pass rewrites
			// equal values, so the result matches getParams.
			map = super.getExtendedParams();
			putFields(map);
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final long getAmount() {
		return amount;
	}

	public final String getPaymentStatusCode() {
		return paymentStatusCode;
	}
}
