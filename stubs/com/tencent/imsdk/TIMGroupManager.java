// Stand-in for the Tencent IM SDK's TIMGroupManager: the signed-in chat user's group calls (group id = club id).
// Membership lives on the app's server, which hears of each call through the IM service's callback
// (IMServiceCallback); the caller is answered on the main thread.
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONObject;
import com.tencent.qcloud.timchat.model.UserInfo;

import java.util.Collections;

public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** An application, which waits for the group admin's approval. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        // The reason is dropped here; the real SDK passes it on to the group's admins.
        IMServiceCallback.post("Group.CallbackBeforeApplyJoinGroup", IMServiceCallback.event(groupId), cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        JSONObject event = IMServiceCallback.event(groupId);
        event.put("ExitType", "Quit");
        event.put("ExitMemberList", IMServiceCallback.members(Collections.singletonList(UserInfo.getInstance().getId())));
        IMServiceCallback.post("Group.CallbackAfterMemberExit", event, cb);
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        IMServiceCallback.post("Group.CallbackAfterGroupDestroyed", IMServiceCallback.event(groupId), cb);
    }
}
