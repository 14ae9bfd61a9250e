// Stand-in for the Tencent IM SDK's TIMGroupManagerExt: removing group members. Membership lives on the app's server,
// which hears of the removal through the IM service's callback (IMServiceCallback); once it has taken it, each
// member's result is 1 (removed), called back on the main thread.
package com.tencent.imsdk.ext.group;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.IMServiceCallback;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManagerExt {

    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    public void deleteGroupMember(final DeleteMemberParam param, final TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        JSONObject event = IMServiceCallback.event(param.groupId);
        event.put("ExitType", "Kicked");
        event.put("ExitMemberList", IMServiceCallback.members(param.members));
        IMServiceCallback.post("Group.CallbackAfterMemberExit", event, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                List<TIMGroupMemberResult> results = new ArrayList<TIMGroupMemberResult>();
                for (String member : param.members) {
                    // Every member counts as removed here, even one who was not in the group; the
                    // real SDK can report 0 or 2.
                    results.add(new TIMGroupMemberResult(member, 1));
                }
                cb.onSuccess(results);
            }
        });
    }

    public static class DeleteMemberParam {

        private final String groupId;
        private final List<String> members;
        private String reason;

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = new ArrayList<String>(members);
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
