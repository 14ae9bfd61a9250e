/*
 * Network check that simply delegates to NetUtil.isNetworkAvailable for the given context.
 */
package com.belvora.chemoo.util.http;

import android.content.Context;

import com.belvora.chemoo.util.NetUtil;

public class NetworkUtil {

    public static boolean checkNetwork(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }
}
