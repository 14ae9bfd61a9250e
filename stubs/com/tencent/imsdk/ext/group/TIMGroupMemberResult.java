// Stand-in for the Tencent IM SDK's TIMGroupMemberResult: the outcome for one member of a group call (0 failed, 1 done, 2 not a member).
package com.tencent.imsdk.ext.group;

public class TIMGroupMemberResult {

    private final String user;
    private final long result;

    public TIMGroupMemberResult(String user, long result) {
        this.user = user;
        this.result = result;
    }

    public long getResult() {
        return result;
    }
}
