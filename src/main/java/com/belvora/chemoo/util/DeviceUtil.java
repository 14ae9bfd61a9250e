/*
 * Thin device helpers: brand and model come from android.os.Build, the path lookup goes to Utils
 * and the phone check to CommonUtil.
 */
package com.belvora.chemoo.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * 设备相关工具类
 */
public class DeviceUtil {

    public static String getPath(Context context, Uri uri) {
        return Utils.getPath(context, uri);
    }

    // 手机品牌
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    // 手机型号
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * Same rule as CommonUtil, so null or empty input gives false.
     */
    public static boolean isMobileNO(String mobiles) {
        return CommonUtil.isPhoneNumberValid(mobiles);
    }
}
