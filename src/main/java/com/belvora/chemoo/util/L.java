/*
 * Logging helpers over android.util.Log: calls without a tag use CheMaHe, and a Class argument
 * supplies its simple name as the tag.
 */
package com.belvora.chemoo.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    private static final String TAG = "CheMaHe";

    public static void d(String tag, String msg) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(Class<?> clazz, String msg) {
        d(clazz.getSimpleName(), msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void v(Class<?> clazz, String msg) {
        v(clazz.getSimpleName(), msg);
    }
}
