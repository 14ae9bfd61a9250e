/*
 * Shows a paged, pull-to-refresh list of posts: one user's posts when a positive userId argument
 * is given, or the general feed otherwise. The list is kept in step with actions done elsewhere.
 * Both loaders share the page counter, the hasMoreData flag and the posts list that the adapter
 * renders. Page 0 replaces the list, each non-empty page is appended and advances the counter, and
 * an empty or unparsable page switches the footer to a no-more label. The first load, pulling down
 * and onReload restart from page 0, while pulling up fetches the next page only when more data is
 * expected. A receiver registered in initData and unregistered in onDestroy updates likes, reply
 * counts, and forwarded, published and deleted posts in place.
 */
package com.belvora.chemoo.ui.discover.moment;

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
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentAdapter;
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

public class MomentFragment extends BaseFragment {
    /**
     * Bundle key under which the clicked PostInfo is handed to the detail screen.
     */
    public static final String KEY_EXTRA_POST = "PostData";
    /**
     * Request code used when a row click starts the detail screen.
     */
    public static final int CODE_REQUEST_POST_DETAIL = 1012;

    private PullToRefreshListView refreshLv;
    public ListView listView;
    private List<PostInfo> posts;
    private MomentAdapter adapter;
    /**
     * Next page number to request. It is 0 on the first load, after a pull-down and after a
     * reload, and it advances only after a non-empty page has been appended.
     */
    private int page = 0;
    /**
     * Also read by the MOMENT_DELETE broadcast, which removes the post at this index rather than
     * one named in the intent, so it must still point at the post opened last.
     */
    private int index;// 选择的item位置
    /**
     * Cleared by an empty body or an empty page and set again only by a pull-down; while it is
     * false, pulling up makes no request.
     */
    private boolean hasMoreData = true;// 是否有更多数据
    /**
     * Stays 0 when no arguments are given; any value above 0 selects the per-user loader
     * everywhere in this fragment.
     */
    private long userId;
    /**
     * Compared with userId to choose between the own-posts and other-user empty messages.
     */
    private long myId;
    /**
     * Only carried through to the detail screen under the key FLAG.
     */
    private boolean flag;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        refreshLv = (PullToRefreshListView) findView(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // With pauseOnScroll false and pauseOnFling true, image loading pauses during a fling but
        // continues during a slow scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        errorView.bindView(refreshLv);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        // Without arguments, userId stays 0 and the general feed is loaded.
        if(arguments != null){
            userId = arguments.getLong("userId");
            flag = arguments.getBoolean("FLAG");
        }
        myId = UserManager.getInstance().getUid(activity);
        posts = new ArrayList<PostInfo>();
        // Each later change to posts in this class is followed by notifyDataSetChanged so the
        // adapter redraws.
        adapter = new MomentAdapter(activity, posts,getFragmentManager());
        refreshLv.setAdapter(adapter);

        if(userId > 0){
            refreshMyData();
        } else {
            refreshData();
        }
        // Registered once in initData; onDestroy unregisters it.
        registerBoradcastReceiver();
    }

    private void refreshData() {
        // The page number is read when the URL is built, so the request uses whatever page holds
        // at call time.
        CommonAPI.get(getActivity(), "http://api.moments.example/post/list?pageNumber=" + page, new ResponseHandler() {
            @Override
            public void onStart() {
                errorView.hide();
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body ends paging without touching the list, even on page 0.
                if (TextUtils.isEmpty(responseString)) {
                    hasMoreData = false;
                    refreshLv.onRefreshComplete();
                } else {
                    // Clearing happens only once a non-empty body arrives, so a failed refresh
                    // keeps the old posts on screen.
                    if (page == 0 && posts.size() != 0) {
                        posts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<PostInfo> datas = null;
                    // A parse error is only logged; datas stays null and is then handled as an
                    // empty page.
                    try {
                        datas = JSON.parseArray(responseString, PostInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (datas != null && datas.size() > 0) {
                        posts.addAll(datas);
                        adapter.notifyDataSetChanged();
                        // Advancing after the append makes the next pull-up ask for the following
                        // page; for example, after pages 0 and 1 have loaded, page is 2.
                        page++;
                    } else {
                        // An empty page swaps the footer labels for the no-more text; a pull-down
                        // restores them.
                        setNoMoreLayout();
                        refreshLv.onRefreshComplete();
                        hasMoreData = false;
                    }
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Shows the error text; posts, page and hasMoreData are left unchanged.
                com.belvora.chemoo.util.T.showMsgS(getActivity(), exceptionString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLv.onRefreshComplete();
                // The empty state appears only when no posts are held. When the network check
                // fails, the error view is shown with whatever content it already has.
                if (posts == null || posts.size() == 0) {
                    if (NetworkUtil.checkNetwork(activity)) {
                        errorView.setImg(R.drawable.no_moment);
                        errorView.setReason(R.string.no_moment);
                        errorView.setOperation(R.string.no_moment_publish);
                        errorView.setRetryable(false);
                    }
                    errorView.show();
                }
            }
        });
    }

    /**
     * Only the end (footer) loading layout is changed, as getLoadingLayoutProxy(false, true)
     * selects that side. The default ColorDrawable is transparent, which hides the spinner icon.
     */
    private void setNoMoreLayout() {
        ILoadingLayout loadingLayout = refreshLv.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("没有更多");
        loadingLayout.setRefreshingLabel("没有更多");
        loadingLayout.setReleaseLabel("没有更多");
        loadingLayout.setLoadingDrawable(new ColorDrawable());
    }

    /**
     * Same paging flow as refreshData, but it asks UserAPI for userId's posts, and its empty state
     * depends on whose posts these are.
     */
    private void refreshMyData() {
        UserAPI.getPost(getActivity(), userId, page, new ResponseHandler() {
            @Override
            public void onStart() {
                errorView.hide();
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    hasMoreData = false;
                    refreshLv.onRefreshComplete();
                } else {
                    if (page == 0 && posts.size() != 0) {
                        posts.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<PostInfo> datas = null;
                    try {
                        datas = JSON.parseArray(responseString, PostInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (datas != null && datas.size() > 0) {
                        posts.addAll(datas);
                        adapter.notifyDataSetChanged();
                        page++;
                    } else {
                        setNoMoreLayout();
                        refreshLv.onRefreshComplete();
                        hasMoreData = false;
                    }
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                com.belvora.chemoo.util.T.showMsgS(getActivity(), exceptionString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLv.onRefreshComplete();
                if (posts == null || posts.size() == 0) {
                    if (NetworkUtil.checkNetwork(activity)) {
                        errorView.setImg(R.drawable.no_moment);
                        // An empty list of one's own posts invites publishing; another user's
                        // empty list hides the operation button.
                        if (userId == myId) {
                            errorView.setReason(R.string.no_moment_me);
                            errorView.setOperation(R.string.no_moment_publish);
                        } else {
                            errorView.setReason(R.string.no_moment_other);
                            errorView.setOperationVisibility(false);
                        }
                    }
                    errorView.show();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);
    }

    @Override
    protected void onViewClick(View v) {
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one so that position 1, the first post row, maps to posts index 0; this
            // assumes one row above the posts. Storing the result in the field lets MOMENT_DELETE
            // remove this post later.
            index = position - 1;
            Intent intent = new Intent(getActivity(),
                    MomentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_item_index", index);
            bundle.putSerializable(KEY_EXTRA_POST, posts.get(index));
            bundle.putLong("userId",userId);
            bundle.putBoolean("FLAG",flag);
            intent.putExtras(bundle);
            startActivityForResult(intent, CODE_REQUEST_POST_DETAIL);
        }
    };


    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉刷新时刷新最新数据
            hasMoreData = true;
            // Restores the footer labels and spinner that setNoMoreLayout replaced, since a fresh
            // load may have more pages.
            ILoadingLayout startLabels = refreshLv
                    .getLoadingLayoutProxy(false, true);
            startLabels.setPullLabel("向上拉动加载更多");
            startLabels.setRefreshingLabel("加载中");
            startLabels.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            startLabels.setLoadingDrawable(drawable);
            // Page 0 makes the next non-empty response replace the list instead of appending to
            // it.
            page = 0;
            if(userId > 0){
                refreshMyData();
            } else {
                refreshData();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 上拉时加载下一页
            if (posts == null || posts.size() == 0 || !hasMoreData) {
                // With nothing to load, the indicator is closed after 300 ms and no request is
                // made.
                refreshLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            } else {
                if(userId > 0){
                    refreshMyData();
                } else {
                    refreshData();
                }
            }
        }
    };

    @Override
    public void onReload() {
        super.onReload();
        // Restarts from the first page but leaves hasMoreData as it was.
        page = 0;
        if(userId > 0){
            refreshMyData();
        } else {
            refreshData();
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "com.belvora.chemahe.action.PRAISE_COMPLETE":
                            // These locals shadow the fields flag and index, which is why the
                            // MOMENT_DELETE case reads the field through MomentFragment.this.
                            boolean flag = intent.getBooleanExtra("Praise", false);
                            // A missing index extra defaults to 0, the first post.
                            int index = intent.getIntExtra("index", 0);
                            // Out-of-range or null entries are ignored; for example, index 5 with
                            // 3 posts does nothing.
                            if (index < 0 || index >= posts.size() || posts.get(index) == null) {
                                break;
                            }
                            int praiseCount = posts.get(index).getLikeCount();
                            // Adjusts the count locally by one instead of refetching; for example,
                            // 7 likes becomes 8 on praise and 6 on unpraise.
                            if (flag) {
                                posts.get(index).setLiked(true);
                                posts.get(index).setLikeCount(praiseCount + 1);
                            } else {
                                posts.get(index).setLiked(false);
                                posts.get(index).setLikeCount(praiseCount - 1);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case "com.belvora.chemahe.action.FORWARD_SUCCESS":
                            PostInfo info = getPostExtra(intent);
                            if (info == null) {
                                break;
                            }
                            // A forwarded post goes to the very top, ahead of any stuck posts.
                            posts.add(0, info);
                            adapter.notifyDataSetChanged();
                            break;
                        case "com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS":
                            PostInfo ii = getPostExtra(intent);
                            if (ii == null) {
                                break;
                            }
                            // A new post goes to the top unless the first post is stuck (stickFlag
                            // not 0); in that case it is placed just after the leading stuck
                            // posts.
                            if (posts.size() == 0 || posts.get(0).getStickFlag() == 0) {
                                posts.add(0, ii);
                            } else {
                                // When the size is not a multiple of 20, the first non-stuck slot
                                // is used, and if every post is stuck nothing is inserted. For
                                // example, 23 posts with the first two stuck put the new post at
                                // index 2.
                                if (posts.size() % 20 > 0) {
                                    for (int i = 0; i < posts.size(); i++) {
                                        if (posts.get(i).getStickFlag() == 0) {
                                            posts.add(i, ii);
                                            break;
                                        }
                                    }
                                } else {
                                    // When the size is a multiple of 20, the post is inserted only
                                    // if the last post is not stuck, and the search stops before
                                    // that last element. For example, 20 posts with posts[0] stuck
                                    // and posts[1] not stuck put the new post at index 1.
                                    if(posts.get(posts.size()-1).getStickFlag() == 0){
                                        for (int i = 0; i < posts.size()-1; i++) {
                                            if (posts.get(i).getStickFlag() == 0) {
                                                posts.add(i, ii);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case "com.belvora.chemahe.action.MOMENT_DELETE":
                            // The intent names no post, so this removes the post opened last by a
                            // row click; an out-of-range index does nothing.
                            int removeIndex = MomentFragment.this.index;
                            if (removeIndex < 0 || removeIndex >= posts.size()) {
                                break;
                            }
                            posts.remove(removeIndex);
                            adapter.notifyDataSetChanged();
                            break;
                        case "com.belvora.chemahe.action.MOMENT_COMMENT":
                            // Replaces the reply count with the comments extra, which defaults to
                            // 0 when missing. The adapter is refreshed even when the index is out
                            // of range.
                            int idex = intent.getIntExtra("index", 0);
                            if(idex >= 0 && idex < posts.size() && posts.get(idex)!=null){
                                int commentCount = posts.get(idex).getReplyCount();
                                posts.get(idex).setReplyCount(intent.getIntExtra("comments",0));
                            }
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        }
    };


    /**
     * Returns null when the PostInfo extra is missing, of another type, or throws during
     * deserialization, so callers need only a null check.
     */
    private static PostInfo getPostExtra(Intent intent) {
        try {
            Object extra = intent.getSerializableExtra("PostInfo");
            return extra instanceof PostInfo ? (PostInfo) extra : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_DELETE");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_PUBLISH_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.MOMENT_COMMENT");
        myIntentFilter.addAction("com.belvora.chemahe.action.FORWARD_SUCCESS");
        myIntentFilter.addAction("com.belvora.chemahe.action.PRAISE_COMPLETE");
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it;
        // older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made from initData.
        activity.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the library's video players whenever the fragment stops.
        JCVideoPlayer.releaseAllVideos();
    }
}
