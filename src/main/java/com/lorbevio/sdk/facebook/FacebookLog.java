/*
 * Sends two Facebook app events for the payment flows. Each method builds a Bundle of string
 * parameters and logs it through a new AppEventsLogger bound to the SDK's current activity.
 */
package com.lorbevio.sdk.facebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lorbevio.sdk.PopSDKApi;

/**
 * Facebook app events of the payment flows.
 */
public class FacebookLog {

	public static void showInitiatedCheckout(String productId, String paymentInfoAvailable) {
		Bundle params = new Bundle();
		params.putString("fb_content_id", productId);
		params.putString("fb_payment_info_available", paymentInfoAvailable);
		AppEventsLogger.newLogger(PopSDKApi.getActivity()).logEvent("fb_mobile_initiated_checkout", params);
	}

	public static void showPurchased(String productId, String price, String numItems, String payType) {
		Bundle params = new Bundle();
		params.putString("fb_content_id", productId);
		params.putString("fb_num_items", numItems);
		params.putString("pay_type", payType);
		// The price string becomes the event's numeric value, so a string that is not a number
		// makes Double.parseDouble throw NumberFormatException and no event is logged.
		AppEventsLogger.newLogger(PopSDKApi.getActivity()).logEvent("fb_mobile_purchase", Double.parseDouble(price), params);
	}
}
