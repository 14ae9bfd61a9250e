/*
 * Reads the running app's version code from the package manager, looked up by the context's own
 * package name; flag 0 asks for no extra details.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * Returns 0 when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
