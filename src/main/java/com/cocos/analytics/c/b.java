package com.cocos.analytics.c;

import android.util.Log;

/**
 * The analytics log: a logs a caught exception, b an error, c a debug line.
 */
public final class b {
    private static final String TAG = "CAAgent";

    private b() {
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }

    public static void b(String message) {
        Log.e(TAG, message);
    }

    public static void c(String message) {
        Log.d(TAG, message);
    }
}
