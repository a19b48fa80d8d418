package com.cytenia.base.common.utils;

import android.util.Log;

/**
 * The SDK's logging, handed on to android.util.Log.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
