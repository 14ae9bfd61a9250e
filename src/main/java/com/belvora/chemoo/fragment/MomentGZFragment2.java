/*
 * Shows a paged list of posts in a pull-to-refresh list and keeps it in step with post events
 * broadcast by other screens. refreshData requests the page numbered by page: pull-down resets
 * page to 0 so that the next non-empty response replaces the list, and pull-up appends the next
 * page while hasMoreData holds. Tapping a post opens its detail screen and records the post's
 * position in index, which the delete broadcast later reuses. A broadcast receiver is registered
 * in initData and unregistered in onDestroy. It updates posts in place for publish, comment, like,
 * delete and forward events, then redraws the list through the shared adapter.
 */
package com.belvora.chemoo.fragment;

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
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentAdapter;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentGZFragment2 extends BaseFragment {

    /**
     * Request code passed to startActivityForResult when a post's detail screen is opened.
     */
    public static final int CODE_REQUEST_POST_DETAIL = 1012;
    /**
     * Extras key under which the tapped PostInfo is sent to the detail screen.
     */
    public static final String KEY_EXTRA_POST = "PostData";

    /**
     * Read from the fragment arguments; like flag, it is only forwarded to the detail screen.
     */
    private long userId;

    private PullToRefreshListView refreshLv;
    public ListView listView;
    private List<PostInfo> posts;
    private MomentAdapter adapter;

    /**
     * Number of the next page to request. It starts at 0, is reset to 0 on pull-down or reload,
     * and advances by one only after a page yields at least one post.
     */
    private int page = 0;
    private boolean flag;
    private long myId;
    /**
     * Position in posts of the last tapped post. The delete broadcast removes the post at this
     * index.
     */
    private int index;
    /**
     * Cleared when a response is empty or holds no posts, which stops pull-up from requesting
     * more. Pull-down sets it back to true.
     */
    private boolean hasMoreData = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        refreshLv = (PullToRefreshListView) findView(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Pauses image loading while the list is flung, but not during ordinary touch scrolling,
        // as set by the two boolean flags.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        errorView.bindView(refreshLv);
    }


    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        if (arguments != null) {
            userId = arguments.getLong("userId");
            flag = arguments.getBoolean("FLAG");
        }
        myId = UserManager.getInstance().getUid(activity);
        posts = new ArrayList<>();
        // The adapter wraps posts directly, so every change to posts must be followed by
        // notifyDataSetChanged.
        adapter = new MomentAdapter(activity, posts, getFragmentManager());
        refreshLv.setAdapter(adapter);
        // The first load runs with page 0, before the receiver below is registered.
        refreshData();

        registerBoradcastReceiver();
    }

    private void refreshData() {
        // Requests the page held in page. For example, after two non-empty loads page is 2 and the
        // URL ends in page=2.
        String key = "http://api.carapp.example/attention/list?type=DYNAMIC&page=" + page;
        CommonAPI.get(getActivity(), key, new ResponseHandler() {
            @Override
            public void onStart() {
                // Hides any earlier error view and shows the progress indicator before the request
                // is sent.
                errorView.hide();
                progress.show();
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body ends paging and leaves the existing list untouched.
                if (TextUtils.isEmpty(responseString)) {
                    hasMoreData = false;
                    refreshLv.onRefreshComplete();
                } else {
                    // On a first-page response the old posts are dropped before new ones are
                    // added, so a pull-down replaces the list rather than appending to it. This
                    // happens only when the body is non-empty.
                    if (page == 0 && posts.size() != 0) {
                        posts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<PostInfo> data = null;
                    try {
                        // Only a statuses_code of 10001 counts as a valid result. Any other code,
                        // or a parse error caught below, leaves data null and is handled like an
                        // empty page.
                        int code = GsonUtil.resolveJson(responseString, "statuses_code");
                        if (code == 10001) {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // The post array is read as a string from the "dynamic" field and then
                            // parsed into PostInfo objects with fastjson.
                            String dynamic = jsonObject.optString("dynamic");
                            data = JSON.parseArray(dynamic, PostInfo.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (data != null && data.size() > 0) {
                        posts.addAll(data);
                        adapter.notifyDataSetChanged();
                        // Advances only on a non-empty page, so the next pull-up asks for the
                        // following page. For example, page 0 returning 10 posts sets page to 1.
                        page++;
                    } else {
                        // No posts came back, so the footer switches to its end-of-list look and
                        // further pull-up requests stop.
                        setNoMoreLayout();
                        refreshLv.onRefreshComplete();
                        hasMoreData = false;
                    }
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // A failure only shows the error text and leaves page unchanged, so the next
                // attempt requests the same page.
                T.showMsgS(getActivity(), exceptionString);
            }

            @Override
            public void onFinish() {
                progress.dismiss();
                super.onFinish();
                // Closes the pull indicator whether the request succeeded or failed.
                refreshLv.onRefreshComplete();
                // The empty-state view appears only when there is nothing to show. With a network
                // available it gets the no-posts image and message and is made non-retryable;
                // without one it is shown as already configured.
                if (posts == null || posts.size() == 0) {
                    if (NetworkUtil.checkNetwork(activity)) {
                        errorView.setImg(R.drawable.no_moment);
                        errorView.setReason("还没有动态信息");
                        errorView.setRetryable(false);
                    }
                    errorView.show();
                }
            }
        });
    }

    /**
     * Gives the footer (end-side) loading layout the same label for its pull, refreshing and
     * release states and an empty drawable, so pulling up shows only that fixed label.
     */
    private void setNoMoreLayout() {
        ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("没有更多");
        loadingLayoutProxy.setRefreshingLabel("没有更多");
        loadingLayoutProxy.setReleaseLabel("没有更多");
        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
    }


    @Override
    protected void setListener() {
        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    public void onReload() {
        super.onReload();
        // A reload restarts from the first page, so its response replaces the list.
        page = 0;
        refreshData();
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions are shifted by one, so position 1 maps to posts index 0. The result is
            // kept in index for a later delete broadcast.
            index = position - 1;
            Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_item_index", index);
            bundle.putSerializable(KEY_EXTRA_POST, posts.get(index));
            bundle.putLong("userId", userId);
            bundle.putBoolean("FLAG", flag);
            intent.putExtras(bundle);
            startActivityForResult(intent, CODE_REQUEST_POST_DETAIL);
        }
    };


    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Restores paging, plus the footer labels and rotating drawable that setNoMoreLayout
            // may have replaced, then reloads from page 0.
            hasMoreData = true;
            ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
            loadingLayoutProxy.setPullLabel("向上拉动加载更多");
            loadingLayoutProxy.setRefreshingLabel("加载中");
            loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            loadingLayoutProxy.setLoadingDrawable(drawable);
            page = 0;
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Fetches the next page only when the list already has posts and more are expected.
            // Otherwise the pull indicator is closed after 300 ms.
            if (posts != null && posts.size() != 0 && hasMoreData) {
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

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Each case edits posts in place and then redraws. Missing extras or out-of-range
            // indexes leave the list unchanged.
            switch (action) {
                case "com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS":
                    PostInfo pi1 = (PostInfo) intent.getSerializableExtra("PostInfo");
                    if (pi1 == null) {
                        break;
                    }
                    //如果第一条没有置顶，直接添加到第一个位置，否则就插到第一个普通元素之前。
                    if (posts.size() == 0 || posts.get(0).getStickFlag() == 0) {
                        posts.add(0, pi1);
                    } else if (posts.size() % 20 > 0) {
                        for (int i = 0; i < posts.size(); i++) {
                            if (posts.get(i).getStickFlag() == 0) {
                                posts.add(i, pi1);
                                break;
                            }
                        }
                    } else {
                        // When the size is a multiple of 20, the post is inserted only if the last
                        // post is non-sticky, and the search skips the last position. With 20
                        // posts where the first is sticky and the last is not, it goes before the
                        // first non-sticky post among the first 19; if the last post is sticky,
                        // nothing is added.
                        if (posts.get(posts.size() - 1).getStickFlag() == 0) {
                            for (int i = 0; i < posts.size() - 1; i++) {
                                if (posts.get(i).getStickFlag() == 0) {
                                    posts.add(i, pi1);
                                    break;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case "com.belvora.chemahe.action.MOMENT_COMMENT":
                    // The index extra defaults to 0, so a missing extra updates the first post.
                    // Its reply count is overwritten with the comments extra, which is 0 if
                    // absent.
                    int index3 = intent.getIntExtra("index", 0);
                    if (index3 >= 0 && index3 < posts.size() && posts.get(index3) != null) {
                        posts.get(index3).getReplyCount();
                        posts.get(index3).setReplyCount(intent.getIntExtra("comments", 0));
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case "com.belvora.chemahe.action.PRAISE_COMPLETE":
                    // Adjusts the cached like count by one instead of fetching it again. For
                    // example, a count of 5 becomes 6 on like and 4 on unlike.
                    boolean state = intent.getBooleanExtra("Praise", false);
                    int i = intent.getIntExtra("index", 0);
                    if (i < 0 || i >= posts.size() || posts.get(i) == null) {
                        break;
                    }
                    int likeCount = posts.get(i).getLikeCount();
                    if (state) {
                        posts.get(i).setLiked(true);
                        posts.get(i).setLikeCount(likeCount + 1);
                    } else {
                        posts.get(i).setLiked(false);
                        posts.get(i).setLikeCount(likeCount - 1);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case "com.belvora.chemahe.action.MOMENT_DELETE":
                    // Uses the position recorded at the last tap rather than an intent extra, so
                    // the removed post is the one last opened from this list.
                    if (index >= 0 && index < posts.size()) {
                        posts.remove(index);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case "com.belvora.chemahe.action.FORWARD_SUCCESS":
                    PostInfo pi = (PostInfo) intent.getSerializableExtra("PostInfo");
                    if (pi == null) {
                        break;
                    }
                    // A forwarded post always goes to the top, ahead of any sticky posts, unlike a
                    // newly published one.
                    posts.add(0, pi);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_DELETE");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_COMMENT");
        myIntentFilter.addAction("com.belvora.chemahe.action.FORWARD_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.PRAISE_COMPLETE");
        // From API 33 a receiver must declare whether it is exported. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity the receiver was registered on in
        // registerBoradcastReceiver.
        activity.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any video that was started from the list once the fragment is no longer visible.
        JCVideoPlayer.releaseAllVideos();
    }

}
