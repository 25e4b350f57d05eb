/*
 * Validates a payment or query request held in the caller's Bundle. When every check passes, it
 * starts a WebPaymentHandler or QueryPaymentHandler with shared request data. Each instance keeps
 * one PaymentData and one ForwardingPaymentListener, and every call reuses them. pay and
 * paymentQuery write the caller's listener and referenceId into these before building a handler,
 * so a later call replaces what an earlier one set. The checks report failure by throwing an
 * Exception with a message and return true otherwise, so the && chains in pay only stop early
 * through a throw.
 */
package com.daltanor.payment;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.network.NetworkManager;
import com.daltanor.payment.data.PaymentData;
import com.daltanor.payment.callback.BasePaymentHandler;
import com.daltanor.payment.callback.ForwardingPaymentListener;
import com.daltanor.payment.callback.QueryPaymentHandler;
import com.daltanor.payment.callback.WebPaymentHandler;
import com.daltanor.payment.util.DisplayScaler;
import com.daltanor.payment.util.RequestHelper;

public class RazerGoldPayment {

	/**
	 * Shared by every pay and paymentQuery call on this instance. The handlers receive this same
	 * object, so its referenceId is whatever the latest call stored.
	 */
	private PaymentData basePayData;

	/**
	 * Passed to every handler. commonCheck points it at the caller's listener on each call.
	 */
	private ForwardingPaymentListener mSelfListener = new ForwardingPaymentListener();

	/**
	 * The secret key goes into a static field of PaymentData, so a second instance replaces the
	 * key for all PaymentData objects, not only its own.
	 */
	public RazerGoldPayment(Context context, String secretKey, String applicationCode) {
		DisplayScaler.initDensity(context);
		NetworkManager.getInstance(context);
		RequestHelper.initDeviceInfo(context);
		basePayData = new PaymentData(applicationCode, secretKey);
	}

	private boolean checkAmount(Bundle extras) throws Exception {
		// Bundle.getLong returns 0 for a missing key, so an absent amount is rejected just like a
		// zero or negative one.
		long amount = extras.getLong("amount");

		if (amount <= 0L) {
			throw new Exception("Invalid amount.");
		}

		return true;
	}

	private boolean checkCurrencyCode(Bundle extras) throws Exception {
		String currencyCode = extras.getString("currencyCode");
		int channelId = extras.getInt("channelId", 0);

		// An empty or missing code is allowed except on channels 5, 10 and 11, and a present code
		// must be exactly three characters. For example, channel 6 with no code passes, channel 10
		// with no code throws, and "US" throws on any channel. A missing channelId reads as 0
		// here.
		if (TextUtils.isEmpty(currencyCode)) {
			if (channelId == 5 || channelId == 10 || channelId == 11) {
				throw new Exception("Invalid CurrencyCode");
			}

		} else if (currencyCode.length() != 3) {
			throw new Exception("Invalid CurrencyCode");
		}

		return true;
	}

	private boolean checkCustomerId(Bundle extras) throws Exception {
		String customerID = extras.getString("customerId");

		if (TextUtils.isEmpty(customerID)) {
			throw new Exception("The customerId is required!");
		} else if (!TextUtils.isEmpty(customerID) && customerID.length() > 50) {
			throw new Exception("The customerId's length is exceeds the maximum length(50)!");
		}

		// Only reached for an id of 1 to 50 characters. The id is then passed to the static
		// BasePaymentHandler.setTestKey.
		BasePaymentHandler.setTestKey(customerID);
		return true;
	}

	private boolean checkSIMCard(Context context) throws Exception {
		// An absent, locked or not-ready SIM throws.
		boolean flag = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
		if (flag) {
			return true;

		}
		throw new Exception("No SIM Card available. User not allowed to proceed.");

	}

	private boolean commonCheck(Context context, PaymentListener payment_listener, String referenceId) throws Exception {
		if (payment_listener == null) {
			throw new Exception("The paymentListener is null.");
		}

		// The delegate is set before the context and referenceId are checked, so it is updated
		// even when the call then throws.
		mSelfListener.setDelegate(context, payment_listener);

		if (context == null) {
			throw new Exception("The context is null.");
		}

		if (TextUtils.isEmpty(referenceId)) {
			throw new Exception("The referenceId is required.");
		} else if (referenceId.length() > 50) {
			throw new Exception("Invalid  Reference Id.");
		}

		// validate throws on a bad application code or secret key and otherwise returns true.
		return basePayData.validate(mSelfListener);
	}

	private void screenOrientationFix(Context context) {
	}

	/**
	 * Static, so it needs no instance and can be called before any construction.
	 */
	public static void setTestMode(boolean isTestMode) {
		BasePaymentHandler.setSandbox(isTestMode);
	}

	public void pay(Context context, Bundle paymentParams, PaymentListener payment_listener) throws Exception {

		String referenceId = paymentParams.getString("referenceId");

		if (commonCheck(context, payment_listener, referenceId) && checkCustomerId(paymentParams) && checkCurrencyCode(paymentParams)) {
			screenOrientationFix(context);
			basePayData.setReferenceId(referenceId);

			// Without a channelId key, a WebPaymentHandler starts directly. With the key, only the
			// listed ids start a handler, and any other id, such as 7, returns without starting
			// one.
			if (paymentParams.containsKey("channelId")) {
				int channelId = paymentParams.getInt("channelId", 0);

				switch (channelId) {
				// Channel 5 is the only one that also requires a positive amount, and channel 8
				// the only one that requires a ready SIM.
				case 5:
					if (checkAmount(paymentParams))
						new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;
				case 6:
					new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;

				case 8:
					if (checkSIMCard(context))
						new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;
				case 0:
				case 4:
					new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;
				case 10:
					new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;
				case 11:
					new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;
				case 12:
					new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;
				case 13:
					new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
					break;
				default:
					break;
				}

			} else {
				new WebPaymentHandler(context, basePayData, paymentParams, mSelfListener);
			}
		}

	}


	public void paymentQuery(Context context, Bundle bundle, PaymentListener payment_listener, boolean showQueryResult) throws Exception {

		String referenceId = bundle.getString("referenceId");
		// commonCheck gets a fixed non-empty string here. The referenceId read from the bundle,
		// which may be null, is therefore stored without the emptiness and 50-character checks
		// that pay applies. No customerId or currency check runs for a query.
		if (commonCheck(context, payment_listener, "tttt")) {
			screenOrientationFix(context);
			basePayData.setReferenceId(referenceId);

			new QueryPaymentHandler(context, basePayData, bundle, mSelfListener, showQueryResult);
		}

	}

}
