// Stand-in for the Tencent chat UI's UserInfo: the identifier of the user signed in to chat, kept in memory.
package com.tencent.qcloud.timchat.model;

public class UserInfo {

    private static final UserInfo instance = new UserInfo();

    private String id;

    public static UserInfo getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
