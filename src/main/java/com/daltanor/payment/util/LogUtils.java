/*
 * Forwards debug and error messages to android.util.Log only while the DEBUG flag is true. The
 * ForClass variants use the caller's simple class name as the tag.
 */
package com.daltanor.payment.util;

import android.util.Log;

/**
 * Debug-only logging helpers.
 */
public final class LogUtils {

    /**
     * This is public and mutable, so a change affects every later logging call in the process.
     */
    public static boolean DEBUG = false;

    private static void logDebugForClass(Class<?> caller, String msg) {
        if (DEBUG) {
            Log.d(caller.getSimpleName(), msg);
        }
    }

    public static void logErrorForClass(Class<?> caller, String msg) {
        if (DEBUG) {
            Log.e(caller.getSimpleName(), msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
