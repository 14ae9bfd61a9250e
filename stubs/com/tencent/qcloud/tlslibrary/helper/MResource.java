// Stand-in for the Tencent TLS library's MResource: looks up an app resource id by type and name.
package com.tencent.qcloud.tlslibrary.helper;

import android.content.Context;

public class MResource {

    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
