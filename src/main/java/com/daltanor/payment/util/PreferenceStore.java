/*
 * Stores and reads single string values in named SharedPreferences files opened in private mode.
 * saveJson and loadJson always use the key "json", while saveString and loadString take the key
 * from the caller. PHONE_NUMBER_PREF_KEY and PHONE_NUMBER_KEY hold the same value and so address
 * the same entry.
 */
package com.daltanor.payment.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper.
 */
public final class PreferenceStore {

    public static final String EMAIL = "mol_email";
    public static final String PHONE_NUMBER_PREF_KEY = "mol_phone_num";
    public static final String PREF_NAME = "molSDK";

    public static final String PHONE_NUMBER_KEY = "mol_phone_num";
    public static final String PHONE_KEY = "mol_phone";
    public static final String EMAIL_KEY = "mol_email_key";
    public static final String PHONE_INFO_KEY = "mol_phone_info";
    public static final String CARRIER_CODE_KEY = "mol_carrid_code";

    private static void saveJson(Context context, String prefsName, String json) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString("json", json);
        // commit writes synchronously and returns a success flag, which this method discards.
        editor.commit();
    }

    private static void saveString(Context context, String prefsName, String value, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String loadJson(Context context, String prefsName, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("json", defaultValue);
    }

    private static String loadString(Context context, String prefsName, String key) {
        // A missing key yields an empty string; loadJson instead lets the caller choose the
        // default.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }
}
