package com.daltanor.payment.callback;

import android.content.Context;
import android.os.Bundle;

import com.daltanor.payment.data.PaymentData;
import com.daltanor.payment.data.PaymentResult;
import com.daltanor.payment.dialog.ConfirmDialog;

/**
 * Queries the status of a payment (extras' paymentId, or else the reference id) and reports it,
 * after a result dialog when showResult is set.
 */
public final class QueryPaymentHandler extends BasePaymentHandler {

	private final boolean showResult;

	public QueryPaymentHandler(Context context, PaymentData payData, Bundle extras, ForwardingPaymentListener listener, boolean showResult) {
		super(context, payData, listener);
		this.showResult = showResult;
		queryStatus(extras);
	}

	@Override
	void onStatus(final PaymentResult result, final Bundle data) {
		if (!showResult) {
			report(result, data);
			return;
		}
		// The result is reported once the dialog is closed.
		new ConfirmDialog(context, new PaymentFlowListener() {
			@Override
			public void onOk() {
				report(result, data);
			}

			@Override
			public void onCancel() {
				report(result, data);
			}
		}, result.resultInfo, ConfirmDialog.YES_ONLY).show();
	}
}
