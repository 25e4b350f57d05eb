/*
 * Adds a paymentId, taken from the caller's Bundle, to copied request fields. The id goes into
 * parameter maps and Bundles only when non-empty.
 */
package com.daltanor.payment.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public final class PaymentIdData extends PaymentData
{
	private String paymentId;

	public PaymentIdData(PaymentData payData, Bundle extras) {
		super(payData);
		paymentId = extras.getString("paymentId");
	}

	private PaymentIdData(PaymentData payData, String paymentId) {
		super(payData);
		this.paymentId = paymentId;
	}
	
	private void putPaymentId(HashMap map) {
		if ((map != null) && (!TextUtils.isEmpty(paymentId))) {
			map.put("paymentId", paymentId);
		}
	}
	
	/**
	 * Starts from getBaseParams rather than super.getParams, so platformId is never included.
	 * getParams and getExtendedParams return the same content.
	 */
	@Override
	public final HashMap getParams() {
		HashMap map = null;
		try {
			map = super.getBaseParams();
			putPaymentId(map);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	
	/**
	 * Only non-empty values are written, so keys already in the bundle stay as they were when a
	 * field is empty.
	 */
	public final void fillBundle(Bundle bundle) {
		if (bundle != null) {
			if (!TextUtils.isEmpty(getReferenceId())) {
				bundle.putString("referenceId", getReferenceId());
			}

			if (!TextUtils.isEmpty(paymentId))
				bundle.putString("paymentId", paymentId);
		}
	}
	
	
	@Override
	public final HashMap getExtendedParams() {
		HashMap map = null;
		try {
			map = super.getBasicParams();
			putPaymentId(map);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
}
