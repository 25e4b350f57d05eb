package com.daltanor.payment;

import android.os.Bundle;

/**
 * Receives the end of a payment or query: resultCode is Activity.RESULT_OK only for "A10000", and
 * the Bundle holds "result", "resultInfo" and the payment fields known at that point.
 */
public interface PaymentListener {

	void onBack(int resultCode, Bundle result);
}
