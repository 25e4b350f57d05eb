package com.daltanor.payment.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Payment data that also carries a paymentId, which is sent only when non-empty.
 */
public final class PaymentIdData extends PaymentData
{
	private String paymentId;

	public PaymentIdData(PaymentData paramPayData, Bundle extras) {
		super(paramPayData);
		paymentId = extras.getString("paymentId");
	}

	private PaymentIdData(PaymentData paramPayData, String paramString) {
		super(paramPayData);
		paymentId = paramString;
	}
	
	private void putPaymentId(HashMap map) {
		if ((map != null) && (!TextUtils.isEmpty(paymentId))) {
			map.put("paymentId", paymentId);
		}
	}
	
	/**
	 * Built from getBaseParams, so platformId is never included and getExtendedParams returns the
	 * same content.
	 */
	@Override
	public final HashMap getParams() {
		HashMap localHashMap = null;
		try {
			localHashMap = super.getBaseParams();
			putPaymentId(localHashMap);
			return localHashMap;
		} catch (Exception e) {
			e.printStackTrace();
			localHashMap = null;
		}
		return localHashMap;
	}
	
	public final void fillBundle(Bundle paramBundle) {
		if (paramBundle != null) {
			if (!TextUtils.isEmpty(getReferenceId())) {
				paramBundle.putString("referenceId", getReferenceId());
			}

			if (!TextUtils.isEmpty(paymentId))
				paramBundle.putString("paymentId", paymentId);
		}
	}
	
	
	@Override
	public final HashMap getExtendedParams() {
		HashMap localHashMap = null;
		try {
			localHashMap = super.getBasicParams();
			putPaymentId(localHashMap);
			return localHashMap;
		} catch (Exception e) {
			e.printStackTrace();
			localHashMap = null;
		}
		return localHashMap;
	}
}
