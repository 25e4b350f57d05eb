/*
 * Orders map entries ascending by key for the signing code in SignUtils. Both compare and
 * compareKeys cast the keys to String, so a non-String key throws ClassCastException.
 */
package com.daltanor.payment.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares two {@link Map.Entry}s by their (String) keys; never reports equality.
 */
final class EntryKeyComparator implements Comparator {

    private static int compareKeys(Map.Entry entry, Map.Entry other) {
        return ((String) entry.getKey()).compareTo((String) other.getKey()) > 0 ? 1 : -1;
    }

    @Override
    public final int compare(Object a, Object b) {
        String k1 = (String) ((Map.Entry) a).getKey();
        String k2 = (String) ((Map.Entry) b).getKey();
        return k1.compareTo(k2) > 0 ? 1 : -1;
    }
}
