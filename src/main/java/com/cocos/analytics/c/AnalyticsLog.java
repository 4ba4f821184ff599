package com.cocos.analytics.c;

import android.util.Log;

/**
 * The analytics log: a caught exception, an error or a debug line.
 */
public final class AnalyticsLog {
    private static final String TAG = "CAAgent";

    private AnalyticsLog() {
    }

    public static void exception(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
