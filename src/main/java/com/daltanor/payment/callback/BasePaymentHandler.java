package com.daltanor.payment.callback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.network.HTTPResponse;
import com.android.network.PageLoadThread;
import com.daltanor.payment.data.PaymentData;
import com.daltanor.payment.data.PaymentIdData;
import com.daltanor.payment.data.PaymentQueryData;
import com.daltanor.payment.data.PaymentResult;
import com.daltanor.payment.util.PaymentUtils;
import com.daltanor.payment.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * What the web payment and the query handlers share: the payment API address from the settings,
 * signed requests, the status query and the result handed to the caller's listener.
 */
public abstract class BasePaymentHandler {

	public static final String RESULT_SUCCESS = "A10000";
	/** Not paid (yet). */
	public static final String RESULT_INCOMPLETE = "A10001";
	public static final String RESULT_CANCELLED = "A10002";
	/** Network failure, or a reply that is unsigned or lacks what the flow needs. */
	public static final String RESULT_FAILED = "A10003";

	/** Status codes of the payment API: paid, anything else is not paid. */
	private static final String STATUS_PAID = "00";

	private static final String SANDBOX_URL = "com.daltanor.payment.SANDBOX_URL";
	private static final String PRODUCTION_URL = "com.daltanor.payment.PRODUCTION_URL";
	static final String PATH_PAYMENTS = "/payments";
	private static final String PATH_STATUS = "/payments/status";

	private static boolean sandbox = false;
	private static String testKey;

	protected final Context context;
	protected final PaymentData payData;
	protected final ForwardingPaymentListener listener;

	public static void setSandbox(boolean isSandbox) {
		sandbox = isSandbox;
	}

	/**
	 * RazerGoldPayment passes the customer id; it is only logged with sandbox requests.
	 */
	public static void setTestKey(String key) {
		testKey = key;
	}

	BasePaymentHandler(Context context, PaymentData payData, ForwardingPaymentListener listener) {
		this.context = context;
		this.payData = payData;
		this.listener = listener;
	}

	private String apiUrl(String path) {
		Bundle meta = null;
		try {
			meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("SDK", "RazerGold-settings not found", e);
		}
		// Without the setting the request fails and is reported as a network failure.
		return (meta == null ? "" : meta.getString(sandbox ? SANDBOX_URL : PRODUCTION_URL)) + path;
	}

	/**
	 * Posts the params with their signature (secret key); the answer comes to flow.onCallback on
	 * the main thread while a loading dialog shows.
	 */
	final void post(String path, HashMap params, PaymentFlowListener flow) {
		String body;
		try {
			body = SignUtils.buildSignedParams(params, params, PaymentData.getSecretKey());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Log.d("SDK", "RazerGold-post:" + path + (sandbox ? " (sandbox, test key " + testKey + ")" : ""));
		new PageLoadThread(context, apiUrl(path), flow, null, body).startLoad();
	}

	static boolean verify(PaymentData reply) {
		return SignUtils.verifySignature(reply.getParams(), PaymentData.getSecretKey(), reply.getSignature());
	}

	/**
	 * 400, 401 and 404 carry the server's {"message":"(code) info"}; anything else that is not
	 * 200 is a network failure.
	 */
	static PaymentResult errorResult(HTTPResponse response) {
		PaymentResult result = new PaymentResult(RESULT_FAILED, PaymentResult.ERROR_NETWORK_FAILED);
		if (response.statusCode == 400 || response.statusCode == 401 || response.statusCode == 404) {
			result.parseResponse(response.errorMessage);
			result.mapErrorCode();
		}
		return result;
	}

	/**
	 * Asks for the status of the payment named by extras' paymentId, or else by the reference id,
	 * and passes the result to onStatus.
	 */
	final void queryStatus(Bundle extras) {
		final PaymentIdData idData = new PaymentIdData(payData, extras);
		post(PATH_STATUS, idData.getParams(), new PaymentFlowListener() {
			@Override
			public void onCallback(HTTPResponse response) {
				Bundle data = new Bundle();
				idData.fillBundle(data);
				if (response.statusCode != 200) {
					onStatus(errorResult(response), data);
					return;
				}
				PaymentQueryData query = new PaymentQueryData(response.content);
				if (!verify(query)) {
					onStatus(new PaymentResult(RESULT_FAILED, PaymentResult.MESSAGE_PAYMENT_FAILED), data);
					return;
				}
				query.fillBundle(data);
				if (STATUS_PAID.equals(query.getPaymentStatusCode())) {
					// The amount is in minor units, e.g. 499 USD cents is "4.99 USD".
					onStatus(new PaymentResult(RESULT_SUCCESS, PaymentResult.MESSAGE_PAYMENT_SUCCESS
							+ PaymentUtils.formatDecimal(query.getAmount() / 100.0) + " " + query.getCurrencyCode()), data);
				} else {
					onStatus(new PaymentResult(RESULT_INCOMPLETE, PaymentResult.MESSAGE_PAYMENT_INCOMPLETE), data);
				}
			}
		});
	}

	abstract void onStatus(PaymentResult result, Bundle data);

	final void report(PaymentResult result, Bundle data) {
		Bundle bundle = result.getBundle();
		bundle.putAll(data);
		Log.d("SDK", "RazerGold-result:" + result.resultCode + " " + result.resultInfo);
		listener.onBack(RESULT_SUCCESS.equals(result.resultCode) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, bundle);
	}
}
