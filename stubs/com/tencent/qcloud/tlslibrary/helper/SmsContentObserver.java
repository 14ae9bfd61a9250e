// Stand-in for the Tencent TLS library's SmsContentObserver: a content observer for incoming SMS codes; the stand-in reads no SMS.
package com.tencent.qcloud.tlslibrary.helper;

import android.database.ContentObserver;
import android.os.Handler;

public class SmsContentObserver extends ContentObserver {

    public SmsContentObserver(Handler handler) {
        super(handler);
    }
}
