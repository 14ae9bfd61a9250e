// Stand-in for the Tencent chat UI's LoginBusiness: signs the chat user in or out (UserInfo's id) and calls back on the main thread.
package com.tencent.qcloud.presentation.business;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.timchat.model.UserInfo;

public class LoginBusiness {

    /** An empty identifier or signature is refused, as the chat service would. */
    public static void loginIm(final String identify, final String userSig, final TIMCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The signature is only checked for being non-empty, never verified.
                if (identify == null || identify.isEmpty() || userSig == null || userSig.isEmpty()) {
                    callBack.onError(6013, "not signed in");
                    return;
                }
                UserInfo.getInstance().setId(identify);
                callBack.onSuccess();
            }
        });
    }

    public static void logout(final TIMCallBack callBack) {
        UserInfo.getInstance().setId(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
