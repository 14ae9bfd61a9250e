/*
 * Shows a paged, pull-to-refresh list of posts for one club, whose id arrives in the "infoid"
 * extra and is sent as clubId with each list request. refreshData fetches the page held in page. A
 * pull-down resets page to 0 so the success handler clears the list before appending, while a
 * pull-up increments page and a failed request rolls it back. A broadcast receiver, registered in
 * initData and unregistered in onDestroy, patches the shared posts list in place for publish,
 * forward, delete, like and comment events, then notifies the adapter. Item clicks store the
 * tapped index so a later delete broadcast knows which row to remove.
 */
package com.belvora.chemoo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.ui.discover.moment.MomentPublishActivity;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 俱乐部帖子列表
 */
public class ClubPostActivity extends BaseActivity {

    /**
     * Request code used when opening a post's detail screen with startActivityForResult.
     */
    public static final int CODE_REQUEST_POST_DETAIL = 1012;
    /**
     * Bundle key under which the tapped PostInfo is handed to the detail screen.
     */
    public static final String KEY_EXTRA_POST = "PostData";

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_rgiht;
    private PullToRefreshListView refreshLv;
    /**
     * Set to false when a page comes back empty or cannot be parsed, and reset to true by a
     * pull-down.
     */
    private boolean hasMoreData = true;
    /**
     * Zero-based page number sent as pageNumber. A pull-down sets it to 0, a pull-up adds one, and
     * a failed request subtracts one unless it is already 0.
     */
    private int page = 0;

    public ListView listView;
    private List<PostInfo> posts;
    private MomentAdapter adapter;
    /**
     * Passed unchanged to the detail screen, together with flag, alongside the tapped post.
     */
    private long userId;
    private long myId;
    private boolean flag;

    /**
     * Club id from the launching intent, used as clubId in list requests and passed as infoid to
     * the publish screen.
     */
    private String infoid;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_listview_title;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title = findView(R.id.tv_title);
        iv_back = findView(R.id.iv_back);
        iv_rgiht = findView(R.id.iv_rgiht);
        refreshLv = findView(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Lets the image loader keep loading during a normal scroll but pause during a fling, so a
        // fast scroll does not queue avatar and picture loads.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        tv_title.setText("帖子");
        // Visible by default; initData then hides it unless the "status" extra is true.
        iv_rgiht.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        if (intent != null) {
            infoid = intent.getStringExtra("infoid");

            // Missing extra defaults to false, which hides the publish button.
            boolean status = intent.getBooleanExtra("status", false);
            if (status) {
                iv_rgiht.setVisibility(View.VISIBLE);
            } else {
                iv_rgiht.setVisibility(View.GONE);
            }
        }
        // The adapter keeps this same list, so later edits to posts followed by
        // notifyDataSetChanged are what update the screen.
        posts = new ArrayList<>();
        adapter = new MomentAdapter(this, posts, getSupportFragmentManager());
        refreshLv.setAdapter(adapter);
        // The first load runs with page 0, so nothing is cleared because the list is still empty.
        refreshData();

        // Registered only after posts and adapter exist, because onReceive reads both.
        registerBoradcastReceiver();
    }

    @Override
    protected void setListener() {

        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);

        iv_back.setOnClickListener(this);
        iv_rgiht.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_rgiht:
                Intent intent = new Intent(ClubPostActivity.this, MomentPublishActivity.class);
                intent.putExtra("infoid", infoid);
                // Type 2 is sent together with the club id when opening the publish screen from a
                // club.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Each call requests one page for this club, using the current values of infoid and page.
        CommonAPI.get(this, "http://api.app.example/post/list?clubId=" + infoid + "&pageNumber=" + page, new ResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body is treated as the end of the data.
                if (TextUtils.isEmpty(responseString)) {
                    hasMoreData = false;
                    refreshLv.onRefreshComplete();
                } else {
                    // Page 0 means a fresh load, so the old rows are dropped first. A pull-down
                    // therefore replaces the list instead of appending duplicates.
                    if (0 == page && posts.size() != 0) {
                        posts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<PostInfo> datas = null;
                    // A parse error is only logged, and datas stays null, so the response falls
                    // through to the no-more branch below.
                    try {
                        datas = JSON.parseArray(responseString, PostInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != datas && datas.size() > 0) {
                        posts.addAll(datas);
                        adapter.notifyDataSetChanged();
                    } else {
                        setNoMoreLayout();
                        refreshLv.onRefreshComplete();
                        hasMoreData = false;
                    }
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Undoes the pull-up increment so the next pull-up retries the same page. For
                // example, if page 2 fails, page returns to 1 and the next pull-up asks for 2
                // again.
                if (page > 0) {
                    page--;
                }
                T.showMsgS(ClubPostActivity.this, exceptionString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh indicator is always
                // closed here.
                refreshLv.onRefreshComplete();
            }
        });
    }

    /**
     * 下拉，上拉事件监听
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            hasMoreData = true;
            // Restores the footer labels and spinner that setNoMoreLayout may have replaced after
            // an earlier empty page.
            ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
            loadingLayoutProxy.setPullLabel("向上拉动加载更多");
            loadingLayoutProxy.setRefreshingLabel("加载中");
            loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            loadingLayoutProxy.setLoadingDrawable(drawable);
            // Must be set before refreshData so the success handler sees page 0 and clears the
            // list.
            page = 0;
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page++;
            // With an empty list no request is sent; the indicator is just closed after 300 ms.
            // page still keeps its increment until the next pull-down resets it.
            if (null != posts && 0 != posts.size()) {
                refreshData();
            } else {
                refreshLv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            }
        }

    };

    /**
     * 列表点击事件
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one so list position 1 maps to posts index 0, allowing for one header row
            // before the posts. The result is kept in the field index for the delete broadcast.
            index = position - 1;
            Intent intent = new Intent(ClubPostActivity.this, MomentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_item_index", index);
            // The post is put in the bundle as a Serializable under KEY_EXTRA_POST.
            bundle.putSerializable(ClubPostActivity.KEY_EXTRA_POST, (Serializable) posts.get(index));
            bundle.putLong("userId", userId);
            bundle.putBoolean("FLAG", flag);
            intent.putExtras(bundle);
            startActivityForResult(intent, ClubPostActivity.CODE_REQUEST_POST_DETAIL);
        }
    };

    /**
     * 设置没有更多数据的布局
     */
    private void setNoMoreLayout() {
        ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("没有更多");
        loadingLayoutProxy.setRefreshingLabel("没有更多");
        loadingLayoutProxy.setReleaseLabel("没有更多");
        // An empty ColorDrawable blanks out the spinner icon while the labels read "no more".
        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
    }

    /**
     * Index into posts of the last tapped item, set by the item click listener and used by
     * MOMENT_DELETE.
     */
    private int index;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                switch (action) {
                    case "com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS":   //发布动态成功
                        Serializable published = intent.getSerializableExtra("PostInfo");
                        // A missing extra or one of another type is ignored.
                        if (!(published instanceof PostInfo)) {
                            break;
                        }
                        PostInfo pi = (PostInfo) published;
                        // With an empty list, or a first post whose stickFlag is 0, the new post
                        // goes on top. Otherwise it is placed after the leading sticky posts.
                        if (0 == posts.size() || 0 == posts.get(0).getStickFlag()) {
                            posts.add(0, pi);
                        } else {
                            // If the size is not a multiple of 20 (for example 23), the post is
                            // inserted before the first post with stickFlag 0. If every post is
                            // sticky, it is not added.
                            if (0 < posts.size() % 20) {
                                for (int i = 0; i < posts.size(); i++) {
                                    if (0 == posts.get(i).getStickFlag()) {
                                        posts.add(i, pi);
                                        break;
                                    }
                                }
                            } else {
                                // If the size is a multiple of 20 (for example 20), the post is
                                // inserted only when the last post is non-sticky, before the first
                                // non-sticky post, and the search stops short of the last element.
                                if (0 == posts.get(posts.size() - 1).getStickFlag()) {
                                    for (int i = 0; i < posts.size() - 1; i++) {
                                        if (0 == posts.get(i).getStickFlag()) {
                                            posts.add(i, pi);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case "com.belvora.chemahe.action.FORWARD_SUCCESS":   //转发动态成功
                        Serializable forwarded = intent.getSerializableExtra("PostInfo");
                        if (!(forwarded instanceof PostInfo)) {
                            break;
                        }
                        PostInfo forward = (PostInfo) forwarded;
                        // Forwarded posts always go to index 0, ahead of any sticky posts.
                        posts.add(0, forward);
                        adapter.notifyDataSetChanged();
                        break;
                    case "com.belvora.chemahe.action.MOMENT_DELETE":   //删除动态成功
                        // Uses the stored tap index rather than an extra, so it removes whichever
                        // post was last opened, provided that index is still in range.
                        if (!isPostIndex(index)) {
                            break;
                        }
                        posts.remove(index);
                        adapter.notifyDataSetChanged();
                        break;
                    case "com.belvora.chemahe.action.PRAISE_COMPLETE"://赞成功
                        boolean isPrised = intent.getBooleanExtra("Praise", false);
                        // This local index comes from the broadcast, defaults to 0, and hides the
                        // field of the same name.
                        int index = intent.getIntExtra("index", 0);
                        if (!isPostIndex(index) || null == posts.get(index)) {
                            break;
                        }
                        int likeCount = posts.get(index).getLikeCount();
                        // The like count moves by one in either direction, and the liked flag is
                        // set to match the extra.
                        if (isPrised) {
                            posts.get(index).setLiked(true);
                            posts.get(index).setLikeCount(likeCount + 1);
                        } else {
                            posts.get(index).setLiked(false);
                            posts.get(index).setLikeCount(likeCount - 1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case "com.belvora.chemahe.action.MOMENT_COMMENT"://评论成功
                        int commentIndex = intent.getIntExtra("index", 0);
                        // The reply count rises by one only for a valid index, but the adapter is
                        // notified in any case.
                        if (isPostIndex(commentIndex) && null != posts.get(commentIndex)) {
                            int replyCount = posts.get(commentIndex).getReplyCount();
                            posts.get(commentIndex).setReplyCount(replyCount + 1);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };

    /**
     * True only when posts exists and i lies in 0..size-1. Every receiver branch that reads by
     * index checks this first.
     */
    private boolean isPostIndex(int i) {
        return null != posts && i >= 0 && i < posts.size();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_DELETE");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_COMMENT");
        myIntentFilter.addAction("com.belvora.chemahe.action.FORWARD_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.PRAISE_COMPLETE");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in initData and must run once per registration.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any video playing in the list once the screen is no longer visible.
        JCVideoPlayer.releaseAllVideos();
    }
}
