/*
 * Reports whether the device currently has a connected network; isConnect is just another name for
 * isNetworkAvailable.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtil {

    public static boolean isConnect(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The one check behind CommonUtil.networkAvailable and NetworkUtil.checkNetwork as well.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Asks the application context for the service, so the lookup isn't tied to an activity.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as offline, as does a network that is still
        // connecting.
        return info != null && info.isConnected();
    }
}
