// Stand-in for the Tencent IM SDK's TIMValueCallBack: a callback that hands back a value on success.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T t);
}
