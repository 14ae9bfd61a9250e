/*
 * Lists the users who liked one post and reports the list's measured height to an optional
 * listener after each change. Likes are loaded in batches keyed by a cursor taken from the id of
 * the last like held. initData reads the post id, attaches the adapter to the likes list, loads
 * the first batch and registers a receiver that onDestroy unregisters. REFRESH_PRAISE broadcasts
 * either restart from the beginning or continue after the last like, while PRAISE_COMPLETE
 * broadcasts add or remove a single liker without a request. Each load ends by broadcasting
 * REFRESH_COMPLETE and, when no likes are held, showing an empty state.
 */
package com.belvora.chemoo.ui.discover.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentLikeAdapter;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostLikeInfo;
import com.belvora.chemoo.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MomentPraiseFragment extends BaseFragment {
    private long postId;
    /**
     * Cursor sent with each request: 0 on the first load, -1 after a reset, or the id of the last
     * like held when loading more.
     */
    private long baseId;
    private ListView listView;
    private List<PostLikeInfo> likes;
    private MomentLikeAdapter adapter;
    /**
     * Optional; when set, it receives the list height after each change to likes.
     */
    private OnMomentPraiseChangeListener momentPraiseChangeListener;

    public void setOnMomentPraiseChangeListener(OnMomentPraiseChangeListener momentPraiseChangeListener) {
        this.momentPraiseChangeListener = momentPraiseChangeListener;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_common_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        listView = (ListView) findView(R.id.common_listview);
        errorView.bindView(listView);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        // arguments must be non-null here; a missing key yields postId 0.
        postId = arguments.getLong("key_extra_postid");
        likes = new ArrayList<PostLikeInfo>();
        adapter = new MomentLikeAdapter(activity, likes);
        listView.setAdapter(adapter);
        refreshData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belvora.chemahe.action.REFRESH_PRAISE");
        filter.addAction("com.belvora.chemahe.action.PRAISE_COMPLETE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    private void refreshData() {
        // Results are always appended, so a restart must clear likes before calling this.
        MomentAPI.getPraise(activity, postId,  baseId, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                errorView.hide();
            }

            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    // Appends the batch. The value returned by setListViewHeightBasedOnChildren is
                    // what the listener receives.
                    likes.addAll(JSON.parseArray(responseString, PostLikeInfo.class));
                    adapter.notifyDataSetChanged();

                    if(momentPraiseChangeListener!=null){
                        momentPraiseChangeListener.onMomentPraiseChange(CustomListView.setListViewHeightBasedOnChildren(listView));
                    }
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onFinish() {
                // Sent from onFinish, so receivers learn that the request ended even when it added
                // nothing.
                activity.sendBroadcast(new Intent("com.belvora.chemahe.action.REFRESH_COMPLETE"));
                if (likes == null || likes.size() == 0) {
                    if (NetworkUtil.checkNetwork(activity)) {
                        errorView.setImgVisibility(false);
                        errorView.setReason("还没有点赞");
                        errorView.setOperationVisibility(false);
                    }
                    errorView.show();
                }
            }

        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent resets the cursor and reloads without clearing, so the first batch is
            // appended to what is already held.
            if(intent == null){
                baseId = -1;
                refreshData();
            } else {
                String action = intent.getAction();
                if ("com.belvora.chemahe.action.REFRESH_PRAISE".equals(action)) {
                    int mode = intent.getIntExtra("refresh_mode", 0);
                    // Mode 0 restarts from the beginning, and mode 1 continues after the last
                    // like; for example, a last like with id 57 makes 57 the cursor. Any other
                    // mode reuses the current cursor.
                    if(mode == 0) {
                        likes.clear();
                        baseId = -1;
                    } else if(mode == 1) {
                        if(likes != null && likes.size() > 0) {
                            baseId = likes.get(likes.size()-1).getId();
                        } else {
                            baseId = -1;
                        }
                    }
                    refreshData();
                } else if ("com.belvora.chemahe.action.PRAISE_COMPLETE".equals(action)) {
                    boolean flag = intent.getBooleanExtra("Praise", false);
                    Object extra;
                    try {
                        extra = intent.getSerializableExtra("PraiseInfo");
                    } catch (RuntimeException e) {
                        extra = null;
                    }
                    // Anything other than a PostLikeInfo extra, including a failed
                    // deserialization, is ignored.
                    if (!(extra instanceof PostLikeInfo)) {
                        return;
                    }
                    PostLikeInfo pi = (PostLikeInfo) extra;
                    if(!flag){
                        // Unliking removes only the first entry with the same submitter id. The
                        // break also ends the loop right after the removal, since continuing the
                        // for-each would throw ConcurrentModificationException.
                        for(PostLikeInfo p : likes){
                            if(p.getSubmitterId() == pi.getSubmitterId()){
                                likes.remove(p);
                                break;
                            }
                        }
                    } else {
                        // A new like is shown first, without contacting the server.
                        likes.add(0, pi);
                    }
                    adapter.notifyDataSetChanged();

                    if(momentPraiseChangeListener!=null){
                        momentPraiseChangeListener.onMomentPraiseChange(CustomListView.setListViewHeightBasedOnChildren(listView));
                    }
                }
            }
        }
    };

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initData.
        activity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Receives the list height computed after each change to likes.
     */
    public interface OnMomentPraiseChangeListener {
        void onMomentPraiseChange(int listHeight);
    }
}
