/*
 * Collects device identifiers once into static fields through initDeviceInfo. It then reuses them
 * to build a device JSON carrying a salted token, and to add sjid/imei/imsi to HTTP requests, form
 * parameters and URLs. Until initDeviceInfo succeeds, every helper emits the field defaults (empty
 * strings, "en", "US"). verifyToken checks tokens in the format buildDeviceJson produces, against
 * the same SIGN_SECRET. Failures in reflection and JSON handling are swallowed and replaced with
 * fallback values.
 */
package com.daltanor.payment.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Device identifiers and the request/URL helpers that attach them.
 */
public final class RequestHelper {

	/**
	 * buildDeviceJson and verifyToken both slice this secret at the offset carried in the token,
	 * so they must agree on its contents.
	 */
	private static final String SIGN_SECRET = "TOKEN_SALT_PLACEHOLDER";
	public static final String SDK_VERSION = "2.0.0";

	public static final int DEFAULT_ERROR_CODE = -9999;
	public static final int DEFAULT_FLAG = 1;

	private static String imei = "";
	private static String imsi = "";
	private static String phoneId = "";
	private static String androidId = "";
	private static String serialNo = "";
	private static int apiLevel = 0;
	private static String language = "en";
	private static String country = "US";
	private static boolean initialized = false;

	private static boolean isInitialized() {
		return initialized;
	}

	public static JSONObject buildDeviceJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("sdk", SDK_VERSION);
			obj.put("phoneId", phoneId);
			obj.put("imei", imei);
			obj.put("androidId", androidId);
			obj.put("serialNo", serialNo);
			obj.put("imsi", imsi);
			obj.put("androidAPILevel", apiLevel);
			// token = hex offset into the salt + last 8 chars of MD5(salt slice + sdk version)
			int random = new Random().nextInt(239);
			// nextInt(239) draws 0..238, and values up to 16 are moved up by 16, so the offset
			// lies in 16..238. toHexString therefore always gives two digits, "10" to "ee"; for
			// example, a draw of 5 becomes 21, which is written as "15".
			if (random <= 16) {
				random += 16;
			}
			String temp = SignUtils.md5Hex(SIGN_SECRET.substring(random, random + 8) + SDK_VERSION);
			obj.put("token", Integer.toHexString(random) + temp.substring(temp.length() - 8));
		} catch (Exception e) {
		}
		// If anything inside the try throws, the object is returned holding only the keys put
		// before the failure.
		return obj;
	}

	private static String getPhoneId() {
		return phoneId;
	}

	private static String getCountry() {
		return country;
	}

	private static String readSerialNo() {
		// Fifteen zeros is the fallback when the reflective call fails or the property is absent.
		String serialNo = "000000000000000";
		try {
			// android.os.SystemProperties is not public SDK API, so it is reached through
			// reflection.
			Class<?> clazz = Class.forName("android.os.SystemProperties");
			Method method = clazz.getMethod("get", String.class, String.class);
			serialNo = (String) method.invoke(clazz, "ro.serialno", "000000000000000");
		} catch (Exception ex) {
		}
		return serialNo;
	}

	private static String readDeviceModel() {
		String model = "";
		try {
			// Spaces in the model name become underscores, so "Pixel 7" becomes "Pixel_7"; a null
			// or empty result falls back to "unknown".
			model = ((String) Build.class.getField("MODEL").get(new Build()));
			if (model != null) {
				model = model.replaceAll(" ", "_");
			}
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(model)) {
			model = "unknown";
		}
		return model;
	}

	private static String readImei(TelephonyManager tm) {
		String value = tm.getDeviceId();
		if (value == null || "".equals(value)) {
			return "000000000000000";
		}
		// Identifiers longer than 18 characters are cut to their first 18.
		return value.length() > 18 ? value.substring(0, 18) : value;
	}

	private static HttpUriRequest addHeadersWithExtra(HttpUriRequest req, Header[] headers) {
		if (req != null) {
			req.addHeader("sjid", phoneId);
			req.addHeader("imei", imei);
			req.addHeader("imsi", imsi);
		}
		// Extra headers go in after the device headers; addHeader appends, so a name already
		// present gets a second value instead of being replaced.
		if (headers != null && headers.length > 0) {
			for (Header header : headers) {
				req.addHeader(header);
			}
		}
		return req;
	}

	private static void addDeviceParams(List params) {
		// The three pairs are appended to the end of the list without any check for existing
		// sjid/imei/imsi entries.
		params.add(new BasicNameValuePair("sjid", phoneId));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
	}

	private static void addDeviceHeaders(HttpUriRequest req) {
		req.addHeader("sjid", phoneId);
		req.addHeader("imei", imei);
		req.addHeader("imsi", imsi);
	}

	private static void addExtraHeaders(HttpUriRequest req, Header[] headers) {
		if (headers != null && headers.length > 0) {
			for (Header header : headers) {
				req.addHeader(header);
			}
		}
	}
	
	// Collects the device identifiers once; later calls return immediately.
	public static boolean initDeviceInfo(Context ctx) {
        if (initialized) {
            return initialized;
        }
        // Exceptions from the telephony and settings calls are not caught here. If one is thrown,
        // initialized stays false and the next call tries again.
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        phoneId = readDeviceModel();
        imei = readImei(tm);
        imsi = tm.getSubscriberId();
        String androidIdRaw = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = TextUtils.isEmpty(androidIdRaw) ? "000000000000000" : androidIdRaw;
        serialNo = readSerialNo();
        // getSubscriberId may return null or empty; in that case the same fifteen-zero placeholder
        // used for the other identifiers is stored.
        if (TextUtils.isEmpty(imsi)) {
            imsi = "000000000000000";
        }
        apiLevel = Build.VERSION.SDK_INT;
        // The locale is captured once, so later locale changes are not reflected in country or
        // language.
        country = Locale.getDefault().getCountry();
        language = Locale.getDefault().getLanguage();
        initialized = true;
        return true;
    }

    private static String readAndroidId(Context ctx) {
        String value = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(value)) {
            return "000000000000000";
        }
        return value;
    }

    private static boolean verifyToken(String jsonStr) {
        boolean result = false;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            if (obj.has("sdk") && obj.has("token")) {
                String sdk = obj.getString("sdk");
                String token = obj.getString("token");
                // Everything before the last 8 characters is parsed as the hex offset. For token
                // "15abcd1234", "15" gives 21, and the slice at 21 plus the token's own sdk value
                // is hashed and compared. Tokens under 8 characters, bad hex or a missing key all
                // end in the catch and return false.
                String temp = token.substring(0, token.length() - 8);
                int num = Integer.parseInt(temp, 16);
                String md5 = SignUtils.md5Hex(SIGN_SECRET.substring(num, num + 8) + sdk);
                if (md5.substring(md5.length() - 8).equals(token.substring(token.length() - 8))) {
                    result = true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return result;
    }

    private static String getHost(String url) {
        String remainder = "";
        if (url != null && !"".equals(url)) {
            String replaced = url.replaceAll("http://", "");
            int index = replaced.indexOf('/');
            remainder = replaced.substring(0, index);
        }
        return remainder;
    }

    private static String getPath(String url) {
        String remainder = "";
        if (url != null && !"".equals(url)) {
            String replaced = url.replaceAll("http://", "");
            int index = replaced.indexOf('/');
            remainder = replaced.substring(index + 1);
        }
        return remainder;
    }

	/**
	 * Appends sjid/imei/imsi to a URL if missing.
	 */
	private static String appendDeviceParams(String url) {
        String base = url;
        // Parameters are joined with '&' and no '?' is added, so the URL must already have a
        // query; appendParamsToUrl adds one first.
        if (base.indexOf("&sjid") < 0) {
            base = base + "&sjid=" + phoneId;
        }
        if (base.indexOf("&imei") < 0) {
            base = base + "&imei=" + imei;
        }
        if (base.indexOf("&imsi") < 0) {
            base = base + "&imsi=" + imsi;
        }
        return base;
    }

    private static String appendParamsToUrl(String url) {
        String result = url;
        if (result.indexOf("?") < 0) {
            result = result + "?y=b";
        } else if (result.endsWith("?")) {
            result = result + "y=b";
        }
        if (result.indexOf("&sjid") < 0) {
            result = result + "&sjid=" + phoneId;
        }
        if (result.indexOf("&imei") < 0) {
            result = result + "&imei=" + imei;
        }
        if (result.indexOf("&imsi") < 0) {
            result = result + "&imsi=" + imsi;
        }
        LogUtils.logError("==getURLWithParams== ", "=>" + result);
        return result;
    }

    private static String ensureQueryMarker(String url) {
        String result = url;
        if (result.indexOf("?") < 0) {
            result = result + "?y=b";
        } else if (result.endsWith("?")) {
            result = result + "y=b";
        }
        return result;
    }

    public static Map parseQueryParams(String url) {
        Map params = new HashMap();
        String queryString = null;
        String trimmed = url.trim();
        String[] parts = trimmed.split("[?]");
        // Only the text between the first and second '?' is used as the query string. A URL
        // without '?' yields an empty map.
        if (trimmed.length() > 1 && parts.length > 1 && parts[1] != null) {
            queryString = parts[1];
        }
        if (queryString != null) {
            // Keys are lower-cased; values keep their case.
            String[] pairs = queryString.split("[&]");
            for (String pair : pairs) {
                // "c=" splits to ["c"] because split drops trailing empty strings, so it maps to
                // "". "x=1=2" keeps only "1". For a repeated key, the last occurrence wins.
                String[] kv = pair.split("[=]");
                if (kv.length > 1) {
                    params.put(kv[0].toLowerCase(), kv[1]);
                } else if (!kv[0].equals("")) {
                    params.put(kv[0].toLowerCase(), "");
                }
            }
        }
        return params;
    }

    private static String extractQuery(String url) {
        String queryString = null;
        String trimmed = url.trim();
        String[] parts = trimmed.split("[?]");
        // This is the same extraction as in parseQueryParams; it returns null when the URL has no
        // query part.
        if (trimmed.length() > 1 && parts.length > 1 && parts[1] != null) {
            queryString = parts[1];
        }
        return queryString;
    }
}
