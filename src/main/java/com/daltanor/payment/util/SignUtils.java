/*
 * Builds and checks MD5 signatures over request parameters. buildSignString sorts the entries by
 * key with EntryKeyComparator, joins their values and appends the secret, and md5Hex digests the
 * result. buildSignedParams signs one map but emits a URL-encoded query from a second map, with
 * the signature last. verifySignature recomputes the digest and compares it with the one supplied,
 * so signer and verifier need the same map contents and secret.
 */
package com.daltanor.payment.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SignUtils {

    /**
     * Sorts the params by key, concatenates the values (skipping null and {@code "null"}) and
     * appends {@code signSecret}.
     */
    public static String buildSignString(Map params, String signSecret) {
        // Sorting a copied list leaves the caller's map untouched.
        List sorted = new ArrayList(params.entrySet());
        Collections.sort(sorted, new EntryKeyComparator());
        StringBuffer sigInput = new StringBuffer();
        for (int i = 0; i < sorted.size(); i++) {
            // Values are cast to String, so a non-String value throws ClassCastException. For
            // example, {b:"2", a:"1", c:"null"} with secret S gives "12S".
            String value = (String) ((Map.Entry) sorted.get(i)).getValue();
            if (value != null && !value.equals("null")) {
                sigInput.append(value);
            }
        }
        sigInput.append(signSecret);
        return sigInput.toString();
    }

    public static String buildSignedParams(Map params, Map extra, String signSecret) throws UnsupportedEncodingException {
        String signStr = buildSignString(params, signSecret);
        StringBuffer out = new StringBuffer();
        for (Map.Entry entry : (Set<Map.Entry>) extra.entrySet()) {
            // Entries follow the extra map's own iteration order, and each pair ends with '&' so
            // the signature comes last. {amt:"10 USD"} gives "amt=10+USD&signature=<hex>".
            out.append(entry.getKey() + "=" + URLEncoder.encode((String) entry.getValue(), "utf-8") + "&");
        }
        out.append("signature=" + md5Hex(signStr));
        return out.toString();
    }

    private static List sortedEntries(Map params) {
        List entries = new ArrayList(params.entrySet());
        Collections.sort(entries, new EntryKeyComparator());
        return entries;
    }

    public static boolean verifySignature(Map params, String signSecret, String signature) {
        String signStr = buildSignString(params, signSecret);
        String expected = md5Hex(signStr);
        LogUtils.logError("=== verify Signature ==", signature);
        // The comparison is case-sensitive, and md5Hex yields lowercase, so an uppercase signature
        // does not match.
        return expected.equals(signature);
    }

    /**
     * Lowercase hex MD5 digest of {@code input}. Returns the literal {@code "MD5加密失败"}
     * ("MD5 encryption failed") on any exception.
     */
    public static String md5Hex(String input) {
        String result = "MD5加密失败";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] raw = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int i = 0; i < raw.length; i++) {
                // Each signed byte is mapped to 0..255 and padded to two digits: -1 becomes 255,
                // giving "ff", and 10 gives "0a".
                int used = raw[i];
                if (used < 0) {
                    used += 256;
                }
                if (used < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(used));
            }
            result = buf.toString();
        } catch (Exception e) {
        }
        return result;
    }

}
