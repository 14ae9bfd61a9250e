// Stand-in for the Tencent IM SDK's TIMCallBack: the plain success/error callback of the stand-in IM calls.
package com.tencent.imsdk;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
