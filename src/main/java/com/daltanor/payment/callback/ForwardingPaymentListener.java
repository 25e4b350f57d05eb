package com.daltanor.payment.callback;

import android.content.Context;
import android.os.Bundle;

import com.daltanor.payment.PaymentListener;

/**
 * Hands each result on to the listener the caller last gave to RazerGoldPayment.
 */
public final class ForwardingPaymentListener implements PaymentListener {

	private PaymentListener delegate;

	/**
	 * The context is not kept: results already arrive on the main thread.
	 */
	public void setDelegate(Context context, PaymentListener listener) {
		delegate = listener;
	}

	@Override
	public void onBack(int resultCode, Bundle result) {
		if (delegate != null) {
			delegate.onBack(resultCode, result);
		}
	}
}
