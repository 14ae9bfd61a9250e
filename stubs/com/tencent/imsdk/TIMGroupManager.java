// Stand-in for the Tencent IM SDK's TIMGroupManager: keeps the groups joined in memory (joins are granted at once) and calls back on the main thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class TIMGroupManager {

    private static final TIMGroupManager instance = new TIMGroupManager();

    private final Set<String> joinedGroups = new LinkedHashSet<String>();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        joinedGroups.add(groupId);
        succeed(cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        joinedGroups.remove(groupId);
        succeed(cb);
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        joinedGroups.remove(groupId);
        succeed(cb);
    }

    /** Stand-in accessor: the groups joined so far. */
    public Set<String> getJoinedGroups() {
        return new LinkedHashSet<String>(joinedGroups);
    }

    private void succeed(final TIMCallBack cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }
}
