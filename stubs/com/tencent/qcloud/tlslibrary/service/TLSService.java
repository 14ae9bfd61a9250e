// Stand-in for the Tencent TLS sign-in service: keeps the last error number; QQ and WeChat sign-in through TLS are not offered by the stand-in.
package com.tencent.qcloud.tlslibrary.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

public class TLSService {

    private static final TLSService instance = new TLSService();

    private static int lastErrno;

    public static TLSService getInstance() {
        return instance;
    }

    public static void setLastErrno(int errno) {
        lastErrno = errno;
    }

    public void initQQLoginService(Activity activity, Button button) {
    }

    public void initWXLoginService(Activity activity, Button button) {
    }

    public void onActivityResultForQQLogin(int requestCode, int resultCode, Intent data) {
    }
}
