/*
 * Base for the payment dialogs: holds the listener they report to, turns off outside-tap cancel
 * and installs BackKeyListener, which reads locked and listener directly.
 */
package com.daltanor.payment.dialog;

import android.app.Dialog;
import android.content.Context;

import com.daltanor.payment.callback.PaymentFlowListener;

public class PaymentDialog extends Dialog {

	boolean locked = false;

	public PaymentFlowListener listener;

	public PaymentDialog(final Context context, final PaymentFlowListener listener) {

        super(context, android.R.style.Theme_Dialog);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
		setOnKeyListener(new BackKeyListener(this));

	}

	/**
	 * Nothing here clears the flag, so once locked, back presses stay ignored.
	 */
	public final void lock() {
		locked = true;
	}
}
