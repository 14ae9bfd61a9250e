// Stand-in for the Tencent IM SDK's TIMManager: holds the offline push listener and hands it messages received in the background.
package com.tencent.imsdk;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private TIMOfflinePushListener offlinePushListener;

    public static TIMManager getInstance() {
        return instance;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    /** Stand-in hook: called by the in-memory chat when a message arrives while the app is in the background. */
    public void pushOffline(TIMOfflinePushNotification notification) {
        if (offlinePushListener != null) {
            offlinePushListener.handleNotification(notification);
        }
    }
}
