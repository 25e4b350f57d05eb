package com.daltanor.payment.callback;

import com.android.network.HTTPResponse;

/**
 * Steps of a payment flow: the dialogs call onOk and onCancel, PageLoadThread calls onCallback on
 * the main thread. Each does nothing unless overridden.
 */
public abstract class PaymentFlowListener {

	public void onOk() {
	}

	public void onCancel() {
	}

	public void onCallback(HTTPResponse response) {
	}
}
