/*
 * Looks up a drawable resource id by name in a given package through Resources.getIdentifier,
 * which returns 0 when no such drawable exists.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.content.res.Resources;

/**
 *
 * 资源获取工具类
 *
 */
public class ResourceUtil {

    public static final String TYPE_DRAWABLE = "drawable";

    public static int getDrawableId(String drawableName, Context context, String packageName) {
        Resources r = context.getResources();
        int id = r.getIdentifier(drawableName, TYPE_DRAWABLE, packageName);//packageName指的是包名

        return id;
    }
}
