/*
 * Shows short toasts centred on screen, using one application context stored by init, so callers
 * pass no context.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class DialogUIUtils {

    /**
     * Null until init runs, so showToastCenter must only be called after init.
     */
    private static Context appContext;

    /**
     * Called by BaseActivity; only the application context is kept.
     */
    public static void init(Context context) {
        // Keeps no activity in this static field, so a finished activity isn't held.
        appContext = context.getApplicationContext();
    }

    // 屏幕中间显示toast
    public static void showToastCenter(String msg) {
        Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
