package com.lornelio.player.util;

import android.util.Log;

/**
 * 日志工具: every message goes to android.util.Log under the one tag below.
 */
public class ALog {

    private static final String TAG = "ALog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
