// Stand-in for the Tencent TLS sign-in library's Constants: where to go after sign-in, as handed over in the starting intent.
package com.tencent.qcloud.tlslibrary.service;

public class Constants {

    public static final String EXTRA_THIRDAPP_CLASS_NAME_SUCC = "com.tencent.tls.THIRDAPP_CLASS_NAME_SUCC";

    public static String thirdappPackageNameSucc;
    public static String thirdappClassNameSucc;
    public static String thirdappPackageNameFail;
    public static String thirdappClassNameFail;
}
