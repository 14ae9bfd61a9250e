// Stand-in for the Tencent IM SDK's TIMOfflinePushListener: told of messages that arrive while the app is in the background.
package com.tencent.imsdk;

public interface TIMOfflinePushListener {

    void handleNotification(TIMOfflinePushNotification notification);
}
