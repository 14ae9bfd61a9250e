// Stand-in for the Tencent IM SDK's TIMGroupManagerExt: removing group members; group membership lives on the app's server, so each removal succeeds (result 1), called back on the main thread.
package com.tencent.imsdk.ext.group;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupManagerExt {

    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }

    public void deleteGroupMember(DeleteMemberParam param, final TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        final List<TIMGroupMemberResult> results = new ArrayList<TIMGroupMemberResult>();
        for (String member : param.members) {
            results.add(new TIMGroupMemberResult(member, 1));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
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
