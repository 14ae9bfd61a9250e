// Stand-in for the Tencent IM SDK's TIMGroupReceiveMessageOpt: how a group's messages are received.
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify,
    ReceiveNotNotify,
    NotReceive
}
