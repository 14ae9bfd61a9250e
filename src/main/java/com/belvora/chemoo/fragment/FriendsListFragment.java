/*
 * Lists the user's friends in a paged pull-to-refresh list that works like FollowListFragment but
 * requests the FRIEND type and shows friend-specific empty texts. initData builds the shared list
 * and adapter and loads page 0. Pull-down and onReload restart from page 0, and pull-up asks for
 * the next page. requestData's handler clears rows on page 0, appends later pages, rolls page back
 * after a failure, and in onFinish always completes the refresh and dismisses progress.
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

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CheyouAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CheyouBean;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FriendsListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<android.widget.ListView> {

    private PullToRefreshListView refreshListView;
    private ListView lv;
    /**
     * Current zero-based page; pull-up increments it, pull-down and onReload zero it, and
     * onFailure decrements it while above 0.
     */
    private int page=0;
    private CheyouAdapter adapter;
    /**
     * Same instance the adapter displays, so changes to it appear once notifyDataSetChanged is
     * called.
     */
    List<CheyouBean> list;
    private boolean isInviteFriend;
    private long baseId, myId;
    private UserLogin userLogin;
    private GameCategory category;
    private int index;
    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
        refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
        refreshListView.setScrollingWhileRefreshingEnabled(true);

        refreshListView.setDividerDrawable(new ColorDrawable());

        lv = refreshListView.getRefreshableView();

        errorView.bindView(refreshListView);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        // Built before the adapter and before the first request, since both the adapter and the
        // response callbacks depend on it.
        list=new ArrayList<CheyouBean>();
        adapter=new CheyouAdapter(getActivity(),list,0L,0);
        lv.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onReload() {
        super.onReload();
        // Zeroing the page lets onSuccess discard stale rows before showing the reloaded first
        // page.
        page=0;
        requestData();
    }

    private void requestData() {
        // Differs from the follow list only in the type parameter; page goes in unchanged,
        // starting from 0.
        String url="http://api.carclub.example/attention/myFriend?type=FRIEND&pageNumber="+page;
        CommonAPI.get(getActivity(),url,new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // An empty response body just ends the refresh animation; rows stay as they were.
                if (TextUtils.isEmpty(responseString)) {
                    refreshListView.onRefreshComplete();
                }else{
                    // On page 0 any existing rows are cleared first, so a pull-down never
                    // duplicates the first page on top of older results.
                    if (page==0 && list.size()!=0) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<CheyouBean> datas = JSON.parseArray(responseString, CheyouBean.class);
                    if (datas != null && datas.size() > 0) {
                        list.addAll(datas);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Reaching a page with no entries switches all pull-up labels to one
                        // no-more-friends text and blanks the drawable; onPullDownToRefresh puts
                        // the normal labels back.
                        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
                        loadingLayoutProxy.setPullLabel("没有更多好友");
                        loadingLayoutProxy.setRefreshingLabel("没有更多好友");
                        loadingLayoutProxy.setReleaseLabel("没有更多好友");
                        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
                        refreshListView.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onStart() {
                errorView.hide();
                if (progress != null && !progress.isShowing()) {
                    progress.show();
                }

                super.onStart();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Cancels the page step taken by the pull-up that led to this request: page 3
                // failing returns to 2, so the next pull-up requests 3 again.
                if (page > 0) {
                    page -= 1;
                }
            }

            @Override
            public void onFinish() {
                refreshListView.onRefreshComplete();
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // When the list is still empty, errorView is shown. If a network is reachable, it
                // first gets the no-friend image and the no-friends text, without its operation
                // button.
                if (list == null || list.size() == 0) {
                    if(NetworkUtil.checkNetwork(activity)){
                        errorView.setImg(R.drawable.no_friend);
                        errorView.setReason(R.string.no_friends);
                        errorView.setOperationVisibility(false);
                    }
                    errorView.show();

                }
            }
        });
    }

    @Override
    protected void setListener() {
        lv.setOnItemClickListener(itemListener);
        refreshListView.setOnRefreshListener(this);
    }

    @Override
    protected void onViewClick(View v) {

    }

    AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(activity, OthersInfoActivity.class);
            // Row positions are offset by one from list indices: tapping position 4 opens the
            // friend at index 3, whose id goes in the "userid" extra.
            intent.putExtra("userid",list.get(position-1).getId());
            activity.startActivity(intent);
        }
    };
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
        // 下拉刷新
        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
        // Resets the pull-up proxy's texts and rotating drawable, undoing the end-of-list state an
        // empty page may have set.
        loadingLayoutProxy.setPullLabel("向上拉动加载更多");
        loadingLayoutProxy.setRefreshingLabel("加载中");
        loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
        Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
        loadingLayoutProxy.setLoadingDrawable(drawable);
        baseId = 0;
        // Starting again from the first page makes the success handler clear the current rows.
        page = 0;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
        // Advances the page before the fetch; a failed fetch rolls it back.
        page+=1;
        requestData();
    }
}
