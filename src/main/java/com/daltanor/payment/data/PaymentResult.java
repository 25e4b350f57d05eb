/*
 * Carries a result code and message for a payment call and exposes them through a reusable Bundle.
 * The values are either set directly or parsed from a JSON response whose message field holds text
 * of the form "(code) info". The constants are the error and status texts used by the validation
 * code. mapErrorCode rewrites a few server codes in place.
 */
package com.daltanor.payment.data;

import android.os.Bundle;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class PaymentResult
{
		public static final String ERROR_LISTENER_NULL = "The paymentListener is null.";
		public static final String ERROR_NETWORK_FAILED = "network failed";
		public static final String ERROR_NO_SIM = "No SIM Card available. User not allowed to proceed.";
		public static final String ERROR_CONTEXT_NULL = "The context is null.";
		public static final String ERROR_REFERENCE_ID_REQUIRED = "The referenceId is required.";
		public static final String ERROR_INVALID_REFERENCE_ID = "Invalid  Reference Id.";
		public static final String ERROR_CUSTOMER_ID_REQUIRED = "The customerId is required!";
		public static final String ERROR_CUSTOMER_ID_TOO_LONG = "The customerId's length is exceeds the maximum length(50)!";
		public static final String ERROR_MOL_SDK = "MOL SDK error.";
		public static final String ERROR_INVALID_CREDENTIALS = "Invalid email or password. Please try again.";
		public static final String ERROR_INVALID_SECRET = "Invalid secret key.";
		public static final String ERROR_PAYMENT_URL_NULL = "PaymentUrl is null.  ";
		public static final String ERROR_PAYMENT_FAILED = "Payment for the given transaction failed.  ";
		public static final String ERROR_INVALID_SECRET_KEY = "Invalid  SecretKey.";
		public static final String ERROR_INVALID_AMOUNT = "Invalid amount.";
		public static final String ERROR_INVALID_SERIAL_PIN = "Invalid serial number and pin combination. Please try again.";
		public static final String ERROR_NO_INTERNET = "No internet connection. Please open your internet connection and try again.";
		public static final String ERROR_NETWORK_TIMEOUT = "Network timeout.";
		public static final String ERROR_INVALID_CURRENCY = "Invalid CurrencyCode";
		public static final String ERROR_INVALID_APPLICATION_CODE = " Invalid Application Code.";
		public static final String Result_UnSupport = "The device unSupport.";
		
		public static final String MESSAGE_PROCESS_FAILED = "Sorry,we are unable to process your request at this time.Please try again later. ";
		public static final String MESSAGE_PAYMENT_FAILED = "Your payment is failed to proceed.";
		public static final String MESSAGE_PAYMENT_SUCCESS = "Congratulations! You have successfully paid ";
		public static final String MESSAGE_QUERY_SUCCESS = "Congratulations! You have successfully query. ";
		public static final String MESSAGE_PAYMENT_PROCESSING = "Your payment is in process.";
		public static final String MESSAGE_SERVICE_UNAVAILABLE = "Payment service is currently unavailable. \nPlease try again later.";
		
		
		
		public static final String MESSAGE_USER_CANCELLED = "User cancel the payment.";
		
		private static final String KEY_MESSAGE = "message";
		
		public static final String MESSAGE_CONFIRM_CANCEL = "Cancel the payment?";
		public static final String MESSAGE_SESSION_EXPIRED = "Your payment session is expired.";
		public static final String ERROR_INSUFFICIENT_FUNDS = "Unable to pay due to insufficient funds.";
		public static final String MESSAGE_PAYMENT_EXPIRED = "Payment has been failed as expired.";
		public static final String MESSAGE_PAYMENT_INCOMPLETE = "Payment has not complete or in middle of processing";
		/**
		 * Public and mutable. parseResponse, setResult and mapErrorCode all overwrite them.
		 */
		public String resultCode;
		public String resultInfo;
		/**
		 * Created on the first getBundle call and reused afterwards, so every Bundle returned by
		 * one instance is the same object.
		 */
		private Bundle bundle;
		
		private PaymentResult(String response)
		{
			parseResponse(response);
		}
		
		public PaymentResult(String code, String info)
		{
			setResult(code, info);
		}
		
		private void ensureBundle()
		{
			if (bundle == null) {
				bundle = new Bundle();
			}
		}
		
		public final void setResult(String code, String info)
		{
			resultCode = code;
			resultInfo = info;
		}
		
	 public final void parseResponse(String response)
	{
			JSONTokener tokener = new JSONTokener(response);
			try {
				// The cast assumes the top-level value is an object. An array or plain value
				// throws ClassCastException, which is caught, and both fields stay unchanged.
				JSONObject json = (JSONObject) tokener.nextValue();
				// The message has the form "(code) info"
				String jsonResult = json.getString(KEY_MESSAGE);
				// Example: for "(A1) done", the last ')' is at index 3, so the code is characters
				// 1 to 2, "A1", and the info starts at index 5, "done". Math.min keeps "(A1)",
				// which has nothing after it, from going past the end and yields empty info. A
				// message without ')' makes substring(1, -1) throw, which is caught with both
				// fields left as they were.
				int lastIndex = jsonResult.lastIndexOf(")");
				resultCode = jsonResult.substring(1, lastIndex);
				resultInfo = jsonResult.substring(Math.min(lastIndex+2, jsonResult.length()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	}
		

	
	
		/**
		 * Always rewrites result and resultInfo from the current fields before returning, so a
		 * change made after an earlier call shows up on the next one.
		 */
		public final Bundle getBundle() {
			if (bundle == null) {
				bundle = new Bundle();
			}

			bundle.putString("result", resultCode);
			bundle.putString("resultInfo", resultInfo);
			return bundle;
		}
		
		public  final void mapErrorCode()
		{
			// resultCode must be non-null here. The first test runs before the 40103 test, and any
			// code it matches becomes A10020, so the two branches never both apply. 40103 keeps
			// its code, and only its text changes.
			if (resultCode.equals("40002") || resultCode.equals("40005") || resultCode.equals("40006") || resultCode.equals("40104"))
		      {
				resultCode = "A10020";
				resultInfo = ERROR_MOL_SDK;
		      }
			if (resultCode.equals("40103")) {
				resultInfo = ERROR_INVALID_SECRET;
			}
			
		}
}
