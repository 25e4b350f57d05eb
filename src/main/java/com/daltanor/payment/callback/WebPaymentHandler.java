/*
 * Runs one payment from order to report. The constructor builds the order and posts it;
 * onPaymentMade checks the signed reply and opens the payment page in a full-screen dialog; the
 * page's redirect to the return URL starts the status query, and onStatus reports that result with
 * the order fields. paymentId and payDialog are state set along this path, so the page callbacks
 * and confirmCancel rely on onPaymentMade and showPage having run first. Each failure point
 * reports at once and ends the flow.
 */
package com.daltanor.payment.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.network.HTTPResponse;
import com.daltanor.payment.data.OrderRequest;
import com.daltanor.payment.data.PaymentData;
import com.daltanor.payment.data.PaymentResponse;
import com.daltanor.payment.data.PaymentResult;
import com.daltanor.payment.dialog.ConfirmDialog;
import com.daltanor.payment.dialog.PaymentDialog;
import com.daltanor.payment.util.RequestHelper;

import java.util.HashMap;

/**
 * Makes the payment on the payment API, shows its payment page, and on the return URL queries
 * the status and reports it. Back on the page asks whether to cancel.
 */
public final class WebPaymentHandler extends BasePaymentHandler {

	private final OrderRequest order;
	private final String returnUrl;
	/**
	 * Null until a verified reply arrives; orderData leaves it out while null, so early failures
	 * report no id.
	 */
	private String paymentId;
	private PaymentDialog payDialog;

	public WebPaymentHandler(Context context, PaymentData payData, Bundle extras, ForwardingPaymentListener listener) {
		super(context, payData, listener);
		order = new OrderRequest(payData, extras, RequestHelper.buildDeviceJson());
		HashMap<String, String> params = order.getParams();
		// Read from the posted params so the page's later redirect can be matched against the same
		// address by prefix.
		returnUrl = params.get(PaymentData.KEY_RETURN_URL);
		post(PATH_PAYMENTS, params, new PaymentFlowListener() {
			@Override
			public void onCallback(HTTPResponse response) {
				onPaymentMade(response);
			}
		});
	}

	private Bundle orderData() {
		Bundle data = new Bundle();
		order.writeToBundle(data);
		if (paymentId != null) {
			data.putString("paymentId", paymentId);
		}
		return data;
	}

	private void onPaymentMade(HTTPResponse response) {
		if (response.statusCode != 200) {
			report(errorResult(response), orderData());
			return;
		}
		PaymentResponse payment = new PaymentResponse(response.content);
		if (!verify(payment)) {
			report(new PaymentResult(RESULT_FAILED, PaymentResult.MESSAGE_PAYMENT_FAILED), orderData());
			return;
		}
		// Taken before the URL check, so even the empty-URL failure reports the id the server
		// gave.
		paymentId = payment.getParams().get("paymentId");
		if (TextUtils.isEmpty(payment.getPaymentUrl())) {
			report(new PaymentResult(RESULT_FAILED, PaymentResult.ERROR_PAYMENT_URL_NULL), orderData());
			return;
		}
		showPage(payment.getPaymentUrl());
	}

	private void showPage(String paymentUrl) {
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The payment page sends the user to the return URL when done there.
				if (url != null && url.startsWith(returnUrl)) {
					payDialog.dismiss();
					Bundle extras = new Bundle();
					extras.putString("paymentId", paymentId);
					queryStatus(extras);
					// True keeps the WebView from loading the return URL itself.
					return true;
				}
				return false;
			}
		});

		payDialog = new PaymentDialog(context, new PaymentFlowListener() {
			@Override
			public void onCancel() {
				confirmCancel();
			}
		});
		// Must come before setContentView, since the platform requires window features to be
		// requested first.
		payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		payDialog.setContentView(webView);
		payDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.loadUrl(paymentUrl);
		payDialog.show();
	}

	/**
	 * Back has closed the page: YES cancels the payment, NO shows the page again.
	 */
	private void confirmCancel() {
		new ConfirmDialog(context, new PaymentFlowListener() {
			@Override
			public void onOk() {
				report(new PaymentResult(RESULT_CANCELLED, PaymentResult.MESSAGE_USER_CANCELLED), orderData());
			}

			@Override
			public void onCancel() {
				// NO shows the same dialog and WebView again.
				payDialog.show();
			}
		}, PaymentResult.MESSAGE_CONFIRM_CANCEL, ConfirmDialog.YES_NO).show();
	}

	@Override
	void onStatus(PaymentResult result, Bundle data) {
		// The query's data holds only the id fields and the status reply; adding the order fields
		// gives this report the same order data as the other exits.
		order.writeToBundle(data);
		report(result, data);
	}
}
