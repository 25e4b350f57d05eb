/*
 * Parses a raw JSON reply into amount, currency code, payment id and payment URL, and adds them to
 * the map the PaymentData base builds from the same raw text. getExtendedParams returns the same
 * map as getParams, and getPaymentUrl hands the URL to callers on its own.
 */
package com.daltanor.payment.data;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class PaymentResponse extends PaymentData {

    private long amount;
    private String currencyCode;
    private String paymentId;
    private String paymentUrl;

    public PaymentResponse(final String raw) {
        super(raw);

        // Fields are read in order and only when present; if raw is not valid JSON, or a field has
        // the wrong type, parsing stops there and that field and the ones after it keep their
        // defaults: 0 for amount, null for the strings.
        try {
            JSONObject json = new JSONObject(raw);

            if (json.has("amount")) {
                this.amount = json.getLong("amount");
            }
            if (json.has("currencyCode")) {
                this.currencyCode = json.getString("currencyCode");
            }
            if (json.has("paymentId")) {
                this.paymentId = json.getString("paymentId");
            }
            if (json.has("paymentUrl")) {
                this.paymentUrl = json.getString("paymentUrl");
            }
        } catch (Exception e) {

        }

    }

    private void writeToBundle(final Bundle bundle) {
        if (bundle == null) {
            return;
        }

        bundle.putLong("amount", amount);
        if (!TextUtils.isEmpty(paymentId)) {
            bundle.putString("paymentId", paymentId);
        }
        if (!TextUtils.isEmpty(currencyCode)) {
            bundle.putString("currencyCode", currencyCode);
        }
    }

    private void fillParams(final HashMap<String, String> p) {
        if (p == null) {
            return;
        }

        if (!TextUtils.isEmpty(this.paymentId)) {
            p.put("paymentId", this.paymentId);
        }
        if (!TextUtils.isEmpty(this.currencyCode)) {
            p.put("currencyCode", this.currencyCode);
        }
        p.put("amount", "" + this.amount);

        if (!TextUtils.isEmpty(this.paymentUrl)) {
            p.put("paymentUrl", this.paymentUrl);
        }

    }

    private String getCurrencyCode() {
        return this.currencyCode;
    }

    private long getAmount() {
        return this.amount;
    }

    private String getPaymentId() {
        return this.paymentId;
    }

    /**
     * Amount is always added, as "0" when the reply had none, while the string fields are added
     * only when non-empty. A null from the base, or any exception, gives null.
     */
    @Override
    public final HashMap<String, String> getParams() {
        HashMap<String, String> p = null;
        try {
            p = super.getParams();
            if (p == null) {
                return p;
            }

            if (!TextUtils.isEmpty(this.paymentId)) {
                p.put("paymentId", this.paymentId);
            }
            if (!TextUtils.isEmpty(this.currencyCode)) {
                p.put("currencyCode", this.currencyCode);
            }
            p.put("amount", "" + this.amount);

            if (!TextUtils.isEmpty(this.paymentUrl)) {
                p.put("paymentUrl", this.paymentUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            p = null;
        }
        return p;
    }

    /**
     * Both methods build the map the same way, so callers of either get identical content.
     */
    @Override
    public final HashMap<String, String> getExtendedParams() {
        return getParams();
    }

    public final String getPaymentUrl() {
        return this.paymentUrl;
    }

}
