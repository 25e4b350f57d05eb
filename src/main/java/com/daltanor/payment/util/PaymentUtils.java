/*
 * Static helpers for the payment code: locale-dependent number and date formatting, reading a
 * stream into a string, SharedPreferences access, a reused Toast, dialogs, telephony queries and
 * MD5 hashing. Plain settings and the session id go to the "utils_set" preference file. Encrypted
 * values are written through AesCipher as hex into a file the caller names, and
 * getDecodedPreference reverses that, so the two must be called with the same file and key names.
 */
package com.daltanor.payment.util;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PaymentUtils {
    public static final String THREE_DECIMAL_PATTERN = "0.000";
    public static final String AMOUNT_PATTERN = "###,###,##0.00";
    public static final String INTEGER_PATTERN = "###,###,###,##0";
    private static final String PREFS_NAME = "utils_set";
    private static final String SESSION_ID_PREFIX_KEY = "sessionid_pre";
    /**
     * One Toast is shared by both toast helpers, so a new message replaces the visible text
     * instead of queueing. The Toast keeps the context from its first creation.
     */
    private static Toast toast;

    private static String getCurrentDateTime() {
        // Uses the default locale and time zone and builds a new formatter per call, so nothing is
        // shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String formatDecimal(double value) {
        // No grouping separators. For example, 1234.5 becomes "1234.50".
        return new DecimalFormat("#####0.00").format(value);
    }

    private static String formatPercent(int whole, int part) {
        // Divides as double, so whole 8 and part 3 give 0.375, shown as "37.50%".
        return new DecimalFormat("##0.00%").format((double) part / whole);
    }

    private static String formatCents(long cents) {
        // Divides as a double, so 123456 cents gives "1,234.56", with separators from the default
        // locale.
        return new DecimalFormat(AMOUNT_PATTERN).format(cents / 100.0);
    }

    private static String getFormattedNow(Application ctx) {
        // Gives a locale-aware abbreviated date and time for the current moment.
        return DateUtils.formatDateTime(ctx, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String readStream(InputStream in) throws IOException {
        // A null stream yields "" rather than an exception. The stream is not closed here, so the
        // caller still owns it.
        if (in != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            // Bytes are decoded once at the end, so a multibyte UTF-8 sequence can never be split
            // between reads.
            return out.toString("UTF-8");
        }
        return "";
    }

    private static void saveEncodedPreference(Context context, String value, String preferenceName, String key) {
        try {
            // The value is stored as AES hex text. Any failure, in encryption or in writing, is
            // printed and swallowed, so nothing is saved and the caller is not told.
            String encodedValue = AesCipher.encryptToHex(value);

            SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(key, encodedValue);
            // commit writes synchronously before returning; the success flag it returns is
            // ignored.
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showToast(String message, Context context) {
        // Only the first call creates the Toast, with short duration and centered gravity. Every
        // later call reuses it and switches it to long duration, while the centered gravity stays.
        if (toast != null) {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    private static void showAlertDialog(String title, String message, Context activityContext, DialogInterface.OnClickListener positiveButtonClick) {
        new AlertDialog.Builder(activityContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", positiveButtonClick)
                .show();
    }

    private static String formatGroupedDecimal(double value) {
        return new DecimalFormat(AMOUNT_PATTERN).format(value);
    }

    private static String formatGroupedInteger(long value) {
        return new DecimalFormat(INTEGER_PATTERN).format(value);
    }

    private static void showToastCentered(String message, Context context) {
        // Behaves exactly like showToast and shares the same Toast.
        if (toast != null) {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static String getDecodedPreference(Context context, String preferenceName, String key) {
        String value = "";
        String result;
        try {
            SharedPreferences preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            // Missing keys read as "", which then goes through decryption like any stored hex.
            value = preferences.getString(key, "");
            value = AesCipher.decryptFromHex(value);

            // Built-in defaults are used only when nothing is stored
            result = "";
            // These per-file defaults are used only when the decrypted value is empty. Any
            // non-empty stored value overrides them.
            if ("mol_phone_num".equals(preferenceName))
                result = "123456";
            else if ("mol_email".equals(preferenceName))
                result = "user@mail.example";
            if (!TextUtils.isEmpty(value))
                result = value;
        } catch (Exception e) {
            // If reading or decryption throws, the raw value read so far is returned: the stored
            // hex, or "" if the read itself failed.
            result = value;
        }
        return result;
    }

    private static void openUrl(String url, Context context) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // No new-task flag is set, so the context should be an Activity. If nothing can handle the
        // URL, startActivity throws.
        context.startActivity(i);
    }

    private static void saveSetting(Context context, String key, String value) {
        SharedPreferences preferences = getUtilsPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String getSessionId(Context context) {
        // Returns "" until saveSessionId has stored a value.
        return getUtilsPreferences(context).getString(SESSION_ID_PREFIX_KEY, "");
    }

    private static SharedPreferences getUtilsPreferences(Context context) {
        return context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static String getOperatorCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator code (MCC plus MNC) is preferred, and the network operator is used as a
        // fallback. Both may be empty, for example without a SIM or network.
        String name = tm.getSimOperator();
        if (TextUtils.isEmpty(name)) {
            name = tm.getNetworkOperator();
        }
        return name;
    }

    private static void saveSessionId(Context context, String sessionId) {
        SharedPreferences preferences = getUtilsPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SESSION_ID_PREFIX_KEY, sessionId);
        editor.commit();
    }

    private static String getSetting(Context context, String key) {
        SharedPreferences preferences = getUtilsPreferences(context);
        return preferences.getString(key, "");
    }

    private static String md5(String myInfo) {
        // Null or blank input is returned unchanged instead of being hashed.
        if (myInfo != null && !"".equals(myInfo.trim())) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(myInfo.getBytes("UTF-8"));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] sig = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < sig.length; i++) {
                // Pads single-digit bytes so each byte gives two lowercase hex chars. 0x0A gives
                // "a" and becomes "0a", so the result is always 32 chars long.
                if (Integer.toHexString(0xFF & sig[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & sig[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & sig[i]));
                }
            }
            return hexString.toString();
        }
        return myInfo;
    }
}
