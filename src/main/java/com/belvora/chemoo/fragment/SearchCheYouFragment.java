/*
 * Searches users by the keyword argument, shows the paged results in a pull-to-refresh list and
 * opens OthersInfoActivity for a tapped user's id. initView builds the list; initData creates the
 * adapter, registers the item click and runs the first query for a non-empty keyword. The pull
 * listeners adjust the shared page counter before refreshData posts it. setData parses the body
 * directly into a list of CheyouBean and replaces or appends rows, and failures only roll back the
 * page, without showing a message.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CheyouAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CheyouBean;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SearchCheYouFragment extends BaseLazyFragment {

    private PullToRefreshListView refreshLv;
    public ListView listView;
    /**
     * Zero-based page; 0 replaces the shown users, and higher pages append.
     */
    private int page = 0;
    /**
     * Shared with the adapter and the item listener; it is null until initData runs.
     */
    List<CheyouBean> list;
    private CheyouAdapter adapter;
    private String keyword;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.refresh_listview, null);
        refreshLv = (PullToRefreshListView) view.findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Pauses image loading only during flings, not during normal scrolling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        refreshLv.setOnRefreshListener(refreshListener);
        return view;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        // A missing "keyword" key yields null, which TextUtils.isEmpty treats like an empty
        // keyword, so no first query is sent.
        keyword = bundle != null ? bundle.getString("keyword") : "";
        list = new ArrayList<CheyouBean>();
        adapter = new CheyouAdapter(getActivity(), list, 0L, 0);
        refreshLv.setAdapter(adapter);
        listView = refreshLv.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OthersInfoActivity.class);
                // Position is reduced by one, so position 1 opens list.get(0).
                intent.putExtra("userid", list.get(position - 1).getId());
                startActivity(intent);
            }
        });
        if (!TextUtils.isEmpty(keyword)) {
            refreshData();
        }
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Goes back to the first page and restores the load-more footer that setNoMoreLayout
            // may have replaced.
            page = 0;
            ILoadingLayout footLoading = refreshLv.getLoadingLayoutProxy(false, true);
            footLoading.setPullLabel("向上拉动加载更多");
            footLoading.setRefreshingLabel("加载中");
            footLoading.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            footLoading.setLoadingDrawable(drawable);
            refreshData();
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page += 1;
            // Without loaded users no request is sent, and the pull-up state is closed after 300
            // ms.
            if (null == list || list.size() == 0) {
                refreshLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            } else {
                refreshData();
            }
        }
    };


    private void refreshData() {
        RequestParams params = new RequestParams();
        // This query takes the keyword under keyWord, where the club search uses key.
        params.put("keyWord", keyword);
        params.put("pageNumber", page);
        CommonAPI.post(getActivity(), "http://api.carapp.example/user/query", params, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Undoes the pull-up increment so the same page is requested again; page 0 stays
                // at 0.
                if (page > 0) {
                    page -= 1;
                }
            }

            @Override
            public void onSuccess(String responseString) {
                setData(responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, ending the pull state and hiding the progress
                // shown in onStart.
                refreshLv.onRefreshComplete();
                progress.dismiss();
            }
        });
    }

    private void setData(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            refreshLv.onRefreshComplete();
        } else {
            // On page 0 the old results are cleared and the adapter is notified only if there were
            // any, so reloading an empty list skips that redraw.
            if (page == 0) {
                if (list.size() != 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            // The body is expected to be a JSON array of users rather than a wrapper object.
            List<CheyouBean> l = GsonUtil.jsonToList(responseString, CheyouBean.class);
            // An empty or null result shows the end of results through the footer labels.
            if (null != l && l.size() > 0) {
                list.addAll(l);
                adapter.notifyDataSetChanged();
            } else {
                setNoMoreLayout();// 加载完后设置
                refreshLv.onRefreshComplete();
            }
        }

    }

    /**
     * The blank ColorDrawable hides the loading icon; onPullDownToRefresh restores the rotating
     * one.
     */
    private void setNoMoreLayout() {
        ILoadingLayout footLoading = refreshLv.getLoadingLayoutProxy(false, true);
        footLoading.setPullLabel("没有更多");
        footLoading.setRefreshingLabel("没有更多");
        footLoading.setReleaseLabel("没有更多");
        ColorDrawable db = new ColorDrawable();
        footLoading.setLoadingDrawable(db);
    }

}
