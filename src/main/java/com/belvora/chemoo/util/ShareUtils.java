/*
 * Wraps one private preferences file as a process-wide singleton, created on first request, that
 * reads and writes strings and can wipe the whole file.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具类
 */
public class ShareUtils {

    private static final String FILE_NAME = "share_data";
    private static ShareUtils instance;
    private SharedPreferences sp;

    private ShareUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized ShareUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShareUtils(context);
        }
        return instance;
    }

    /**
     * Null when the key was never stored.
     */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once but writes to disk asynchronously.
        sp.edit().putString(key, value).apply();
    }

    // 清除所有数据
    public void clearShared() {
        sp.edit().clear().apply();
    }
}
