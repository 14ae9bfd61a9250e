// Stand-in for the Tencent TLS library's TlsBusiness: signs a user out of TLS; the stand-in holds no TLS ticket, so only the chat user id is dropped.
package com.tencent.qcloud.tlslibrary.service;

import com.tencent.qcloud.timchat.model.UserInfo;

public class TlsBusiness {

    public static void logout(String identifier) {
        if (identifier != null && identifier.equals(UserInfo.getInstance().getId())) {
            UserInfo.getInstance().setId(null);
        }
    }
}
