/*
 * Loads a paged list of posts into an ExpertXListView and keeps it current. refreshData fetches
 * the page numbered by page: page 0 clears the list first, later pages append, and a failed load
 * steps page back. A pull down on the SwipyRefreshLayout or a call to onReload resets page to 0,
 * and the list's load-more increments it. A broadcast receiver, registered in initData and
 * unregistered in onDestroy, edits posts in place for delete, publish, comment, forward and praise
 * events, and calls notifyDataSetChanged after each edit. The index of the last clicked row is
 * kept so that a later delete event removes that row.
 */
package com.belvora.chemoo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentAdapter;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注
 */

public class MomentGZFragment extends BaseFragment implements
       SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener {
    private boolean hasMoreData = true;
    // Pull to refresh
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private MomentAdapter adapter;

    // data
    private List<PostInfo> posts;
    /**
     * Zero-based page number sent with each request. At 0 the list is rebuilt from scratch; above
     * 0 results are appended.
     */
    private int page = 0;
    private long myId;
    private long userId;
    /**
     * Read from the "FLAG" argument, false when there are no arguments, and only passed on to the
     * detail screen.
     */
    private boolean flag;

    public static final int CODE_REQUEST_POST_DETAIL = 1012;
    public static final String KEY_EXTRA_POST = "PostData";
    /**
     * Row of the last clicked post, set in onItemClick. The MOMENT_DELETE broadcast removes this
     * row rather than one named in the intent.
     */
    private int index;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_swipyrefresh;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        swipe_refresh = (SwipyRefreshLayout) findView(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(
                R.color.refresh_red, R.color.refresh_blue,
                R.color.refresh_yellow,R.color.refresh_green
        );

        mListView = (ExpertXListView) findView(R.id.listView);
        mListView.setXListViewListener(this);
        // Only load-more is driven by the list. Pull-down refresh comes from the surrounding
        // SwipyRefreshLayout, so the list's own refresh and header are turned off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());

    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        if(arguments != null){
            flag = arguments.getBoolean("FLAG");
        }
        // The posts list is changed in place from here on, and each change is followed by
        // notifyDataSetChanged.
        posts = new ArrayList<PostInfo>();
        adapter = new MomentAdapter(activity, posts, getFragmentManager());
        mListView.setAdapter(adapter);
        refreshData();
        // Registered after posts exists, because every handled action reads or edits it.
        registerBoradcastReceiver();

    }

    private void refreshData() {
        final String url = "http://api.carshop.example/attention/list?type=DYNAMIC&page="+ page;
        CommonAPI.get(getActivity(), url, new ResponseHandler() {
            @Override
            public void onStart() {
                progress.show();
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body only ends the refresh indicators; the list and page stay as they
                // are.
                if (TextUtils.isEmpty(responseString)) {
                    onLoad();
                    return;
                }

                // At page 0 the old posts are cleared before the new ones are added, so a reload
                // replaces the list rather than appending to it.
                if (page == 0) {
                    if (posts.size() != 0)
                        posts.clear();
                    adapter.notifyDataSetChanged();
                }
                List<PostInfo> datas = null;
                try {
                    // Posts are read from the "dynamic" array only when statuses_code equals
                    // 10001. Parse errors are caught and leave datas null, which is handled the
                    // same as an empty page.
                    if(GsonUtil.resolveJson(responseString, "statuses_code") == 10001){
                        JSONObject json = new JSONObject(responseString);
                        datas = JSON.parseArray(json.optString("dynamic"), PostInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty page shows footer text instead of adding rows. page is not rolled back
                // in this case, so each further load-more asks for the next number.
                if (null != datas && datas.size() > 0) {
                    posts.addAll(datas);
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    onLoad();
                    mListView.hintFooterStr("暂无动态");
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(getActivity(), exceptionString);
                // Rolling back page lets the next load-more retry the failed page; page 0 stays 0.
                // Example: at page 2, onLoadMore makes it 3, a failure returns it to 2, and the
                // next load-more requests 3 again.
                if (page > 0) {
                    page--;
                }
                onLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(itemListener);
    }

    @Override
    protected void onViewClick(View v) {

    }


    @Override
    public void onReload() {
        super.onReload();
        // Starts over from the first page, which clears the list on success.
        page = 0;
        refreshData();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.belvora.chemahe.action.MOMENT_DELETE": // 删除成功
                            // Removes the last clicked row; an out-of-range index leaves the list
                            // unchanged.
                            if (isValidIndex(index)) {
                                posts.remove(index);
                            }
                            adapter.notifyDataSetChanged();
                            break;

                        case "com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS": // 发送成功，更新UI
                            Serializable publishExtra = intent.getSerializableExtra("PostInfo");
                            if (!(publishExtra instanceof PostInfo)) {
                                break;
                            }
                            PostInfo pi = (PostInfo) publishExtra;
                            // Posts with a nonzero stickFlag stay ahead of the new post. If the
                            // list is empty or its first post has stickFlag 0, the new post goes
                            // first; otherwise it goes before the first post with stickFlag 0.
                            if (posts.size() == 0 || posts.get(0).getStickFlag() == 0) {
                                posts.add(0, pi);
                            } else {
                                /**
                                 * 找到第一个stickFlag==0的索引，插入
                                 */
                                if (posts.size() % 20 > 0) {
                                    // If no post has stickFlag 0, the loop ends without adding
                                    // anything.
                                    for (int i = 0; i < posts.size(); i++) {
                                        if (posts.get(i).getStickFlag() == 0) {
                                            posts.add(i, pi);
                                            break;
                                        }
                                    }
                                } else {
                                    // When the size is a multiple of 20, the post is inserted only
                                    // if the last post has stickFlag 0, and the search stops
                                    // before the last element. Example: 20 posts with the first
                                    // three flagged and the last unflagged puts the new post at
                                    // index 3, while 20 all-flagged posts add nothing.
                                    if (posts.get(posts.size() - 1).getStickFlag() == 0) {
                                        for (int i = 0; i < posts.size() - 1; i++) {
                                            if (posts.get(i).getStickFlag() == 0) {
                                                posts.add(i, pi);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            break;

                        case "com.belvora.chemahe.action.MOMENT_COMMENT":
                            // The row comes from the intent here, defaulting to 0. The reply count
                            // is replaced by the "comments" extra, which also defaults to 0.
                            int commentIndex = intent.getIntExtra("index", 0);
                            if (isValidIndex(commentIndex) && posts.get(commentIndex) != null) {
                                posts.get(commentIndex).getReplyCount();
                                posts.get(commentIndex).setReplyCount(intent.getIntExtra("comments", 0));

                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case "com.belvora.chemahe.action.FORWARD_SUCCESS":

                            Serializable forwardExtra = intent.getSerializableExtra("PostInfo");
                            if (!(forwardExtra instanceof PostInfo)) {
                                break;
                            }
                            PostInfo forward = (PostInfo) forwardExtra;
                            // Forwarded posts always go to the very top, ahead of any posts with a
                            // nonzero stickFlag.
                            posts.add(0, forward);
                            adapter.notifyDataSetChanged();
                            break;

                        case "com.belvora.chemahe.action.PRAISE_COMPLETE":
                            boolean isPrised = intent.getBooleanExtra("Praise", false);
                            // This local index shadows the field; the row comes from the intent,
                            // defaulting to 0.
                            int index = intent.getIntExtra("index", 0);
                            if (!isValidIndex(index) || posts.get(index) == null) {
                                break;
                            }
                            int likeCount = posts.get(index).getLikeCount();
                            // The count moves by one from its current value. Example: a post with
                            // 5 likes becomes 6 when Praise is true and 4 when it is false.
                            if (isPrised) {
                                posts.get(index).setLiked(true);
                                posts.get(index).setLikeCount(likeCount + 1);
                            } else {
                                posts.get(index).setLiked(false);
                                posts.get(index).setLikeCount(likeCount - 1);
                            }

                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            }

        }
    };

    /**
     * 点击每条动态项，进行跳转
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long id) {
            // The list position is shifted down by one before indexing posts. The result is kept
            // in the field for a later delete broadcast and sent as key_item_index.
            index = position - 1;
            Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_item_index", index);
            bundle.putSerializable(KEY_EXTRA_POST, (Serializable) posts.get(index));
            bundle.putLong("userId", userId);
            bundle.putBoolean("FLAG", flag);
            intent.putExtras(bundle);
            // This class does not override onActivityResult, so changes made on the detail screen
            // reach this list through the broadcasts handled above.
            startActivityForResult(intent, CODE_REQUEST_POST_DETAIL);
        }
    };

    /**
     * 注册广播接收者
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_DELETE");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_COMMENT");
        myIntentFilter.addAction("com.belvora.chemahe.action.FORWARD_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.PRAISE_COMPLETE");

        // The overload taking a flag exists from Android 13 (TIRAMISU). RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        /** 取消注册的广播接收者 */
        activity.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances to the next page, which refreshData appends because page is no longer 0.
        page ++;
        refreshData();
    }
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; bottom pulls do nothing here. The list is given the
        // up_from_bottom animation and page resets to 0.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            page = 0;
            refreshData();


        }
    }

    private boolean isValidIndex(int i) {
        // Guards every index taken from an intent, or the last clicked row, before posts is read
        // or changed.
        return posts != null && i >= 0 && i < posts.size();
    }

    private void onLoad() {
        // Runs on every success and failure path. It makes the refresh layout visible and ends
        // both the swipe spinner and the list's load-more footer.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }
}
