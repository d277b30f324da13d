/*
 * Thin wrappers that pass debug and error messages, with their tag, to android.util.Log.
 */
package com.velrotor.reader.base.utils;

import android.util.Log;

/**
 * The reader's log.
 */
public final class L {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
