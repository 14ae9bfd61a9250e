/*
 * Lists one user's posts page by page in a pull-to-refresh list and returns the inner ListView as
 * its scrollable view. onCreateView builds the list and calls initData, which reads userId from
 * the arguments and loads page 0. Pull-down reloads page 0; pull-up advances page before
 * requesting, and a failed request steps page back. setData clears the list on a non-empty
 * first-page response, appends new posts, and switches the footer to its end state when a page is
 * empty.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.UserInfoAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.discover.moment.MomentDetailActivity;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicFragment extends HeaderViewPagerFragment {

    public static final int CODE_REQUEST_POST_DETAIL = 1012;

    private PullToRefreshListView refreshLv;
    public ListView listView;

    private int page = 0;
    /**
     * Stays -1 only when there are no arguments. It is placed in the request URL exactly as
     * stored.
     */
    private long userId = -1;
    private UserInfoAdapter adapter;
    /**
     * Backing list shared with the adapter, so changes to it must be followed by
     * notifyDataSetChanged.
     */
    List<PostInfo> list;
    private boolean flag = false;

    public static MyDynamicFragment newInstance() {
        return new MyDynamicFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.refresh_listview, null);
        refreshLv = (PullToRefreshListView) view.findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listView.setOnItemClickListener(itemListener);
        refreshLv.setOnRefreshListener(refreshListener);
        // initData uses refreshLv, so it must run after the views above are found.
        initData();
        return view;
    }

    public void initData() {
        Bundle bundle = getArguments();
        // Arguments without a userId key yield 0 from getLong, not -1.
        userId = bundle != null ? bundle.getLong("userId") : -1;
        list = new ArrayList<>();
        page = 0;
        adapter = new UserInfoAdapter(getActivity(), list);
        refreshLv.setAdapter(adapter);
        listView = refreshLv.getRefreshableView();
        refreshData();
    }


    private void refreshData() {
        // For example, page 2 and userId 7 give a URL ending in pageNumber=2&userId=7.
        String url = "http://api.carapp.example/post/list?pageNumber=" + page + "&userId=" + userId;
        CommonAPI.get(getActivity(), url, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Undoes the increment made by pull-up, so a later pull requests the same page
                // again. page never drops below 0.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String responseString) {
                setData(responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLv.onRefreshComplete();
            }
        });
    }


    private void setData(String response) {
        if (TextUtils.isEmpty(response)) {
            refreshLv.onRefreshComplete();
        } else {
            // On a first-page response the old posts are cleared first, so a pull-down replaces
            // the list; this happens only when the body is non-empty.
            if (page == 0 && list.size() != 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // The body is parsed directly as a PostInfo list. A null or empty result switches the
            // footer to its end state, but no flag records this, so later pull-ups still send
            // requests.
            List<PostInfo> dataList = GsonUtil.jsonToList(response, PostInfo.class);
            if (dataList != null && dataList.size() > 0) {
                list.addAll(dataList);
                adapter.notifyDataSetChanged();
            } else {
                setNoMoreLayout();
                refreshLv.onRefreshComplete();
            }
        }
    }

    private void setNoMoreLayout() {
        ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("没有更多");
        loadingLayoutProxy.setRefreshingLabel("没有更多");
        loadingLayoutProxy.setReleaseLabel("没有更多");
        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
    }


    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions are shifted by one, so position 1 opens the post at index 0.
            index = position - 1;
            Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_EXTRA_POST, list.get(index));
            bundle.putLong("userId", userId);
            bundle.putBoolean("FLAG", flag);
            intent.putExtras(bundle);
            startActivityForResult(intent, CODE_REQUEST_POST_DETAIL);
        }
    };

    private int index;
    public static final String KEY_EXTRA_POST = "PostData";


    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            page = 0;
            // Restores the footer labels and rotating drawable that setNoMoreLayout may have
            // replaced before reloading page 0.
            ILoadingLayout loadingLayoutProxy = refreshLv.getLoadingLayoutProxy(false, true);
            loadingLayoutProxy.setPullLabel("向上拉动加载更多");
            loadingLayoutProxy.setRefreshingLabel("加载中");
            loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            loadingLayoutProxy.setLoadingDrawable(drawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // page advances before the request is sent, and onFailure steps it back. With an empty
            // list no request is made, the indicator closes after 300 ms, and page stays advanced.
            ++page;
            if (list != null && list.size() != 0) {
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


    @Override
    public View getScrollableView() {
        // Returns the inner ListView, not the pull-to-refresh wrapper.
        return listView;
    }

}
