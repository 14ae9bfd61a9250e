// Stand-in for the Tencent chat UI's FriendshipInfo: the friend-list cache; the stand-in chat keeps no friend list, so clearing it has nothing to drop.
package com.tencent.qcloud.timchat.model;

public class FriendshipInfo {

    private static final FriendshipInfo instance = new FriendshipInfo();

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public void clear() {
    }
}
