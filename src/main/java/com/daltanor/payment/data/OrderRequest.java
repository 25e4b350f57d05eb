/*
 * Builds the parameter map for an order request by adding order fields to the map the PaymentData
 * base returns. The constructor copies transaction, player and virtual-currency values out of an
 * init Bundle, using sentinels for missing numbers. getParams and getExtendedParams each take the
 * base's map and pass it through fillParams, which adds only the fields that are set.
 * writeToBundle copies the reference and customer ids back into a Bundle.
 */
package com.daltanor.payment.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.daltanor.payment.util.PaymentUtils;

import java.util.HashMap;

import org.json.JSONObject;

public final class OrderRequest extends PaymentData {

    // transaction info
    private long amount;
    private int channelId;
    private String currencyCode;
    private String returnUrl;
    private String description;

    // player info
    private String customerId;
    private JSONObject clientInfo;

    // VC info
    private String virtualCurrencyName;
    private float virtualCurrencyRate;

    /**
     * Bundle.getLong and getFloat return these when the key is absent, and fillParams skips a
     * field still holding one, so an amount of exactly -99999 or a rate of exactly -1.0 is never
     * sent.
     */
    private static final long UNSET_AMOUNT = -99999L;
    private static final float UNSET_RATE = -1.0f;

    private static final String DEFAULT_KEY = "YOUR_SECRET_KEY";

    public OrderRequest(final PaymentData reqInfo, final Bundle initBundle
            , final JSONObject clientInfo) {
        super(reqInfo);
        this.clientInfo = clientInfo;
        this.channelId = initBundle.getInt("channelId", 0);
        this.amount = initBundle.getLong("amount", UNSET_AMOUNT);
        this.currencyCode = initBundle.getString("currencyCode");
        // The return URL is fixed rather than read from the bundle, so fillParams always adds it.
        this.returnUrl = "http://mol.sdk.com";
        this.description = initBundle.getString("description");
        this.customerId = initBundle.getString("customerId");
        this.virtualCurrencyName = initBundle.getString("virtualCurrencyName");
        this.virtualCurrencyRate = initBundle.getFloat("virtualCurrencyRate", UNSET_RATE);
    }

    /**
     * Adds each field under its own key only when set: a non-zero channel, a non-sentinel amount
     * or rate, a non-empty string, a non-null clientInfo sent as JSON text. A null map is left
     * alone, so a null from the base stays null.
     */
    private void fillParams(final HashMap<String, String> p) {
        if (p == null) {
            return;
        }

        if (this.channelId != 0) {
            p.put("channelId", "" + this.channelId);
        }
        if (this.amount != UNSET_AMOUNT) {
            p.put("amount", "" + this.amount);
        }
        if (!TextUtils.isEmpty(this.currencyCode)) {
            p.put("currencyCode", this.currencyCode);
        }
        if (!TextUtils.isEmpty(this.customerId)) {
            p.put("customerId", this.customerId);
        }
        if (!TextUtils.isEmpty(this.description)) {
            p.put("description", this.description);
        }
        if (!TextUtils.isEmpty(this.returnUrl)) {
            p.put("returnUrl", this.returnUrl);
        }
        if (this.clientInfo != null) {
            p.put("clientInfo", this.clientInfo.toString());
        }
        if (this.virtualCurrencyRate != UNSET_RATE) {
            p.put("virtualCurrencyRate", PaymentUtils.formatDecimal(this.virtualCurrencyRate));
        }
        if (!TextUtils.isEmpty(this.virtualCurrencyName)) {
            p.put("virtualCurrencyName", this.virtualCurrencyName);
        }

    }

    private String getDescription() {
        return TextUtils.isEmpty(description) ? "MOL Pay" : description;
    }

    private static String getDefaultKey() {
        return DEFAULT_KEY;
    }

    /**
     * Any exception from the base or from filling makes the whole result null, so callers get a
     * full map or nothing.
     */
    @Override
    public final HashMap<String, String> getParams() {
        HashMap<String, String> p = null;
        try {
            p = super.getParams();
            fillParams(p);
        } catch (Exception e) {
            e.printStackTrace();
            p = null;
        }
        return p;
    }

    public final void writeToBundle(final Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Only non-empty values are written, so an existing key in the bundle is never overwritten
        // with an empty one.
        if (!TextUtils.isEmpty(getReferenceId())) {
            bundle.putString("referenceId", getReferenceId());
        }

        if (!TextUtils.isEmpty(this.customerId)) {
            bundle.putString("customerId", customerId);
        }
    }

    @Override
    public final HashMap<String, String> getExtendedParams() {
        HashMap<String, String> p = null;

        try {
            p = super.getExtendedParams();

            fillParams(p);
        } catch (Exception e) {
            e.printStackTrace();
            p = null;
        }
        return p;
    }
}
