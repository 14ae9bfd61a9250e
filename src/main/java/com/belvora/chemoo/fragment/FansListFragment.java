/*
 * Lists the people following the user in a pull-to-refresh list and opens a person's profile on
 * tap. initData gives the shared list field to the adapter and makes the first request. Pull-down
 * and reload set page to 0, and pull-up adds one before requestData runs. Page 0 responses replace
 * the rows, later pages append, and an empty page turns the footer labels into a no-more message
 * until the next pull-down. onFinish stops the indicators and shows the error view whenever the
 * list is still empty.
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

public class FansListFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    private ListView lv;
    private CheyouAdapter adapter;
    List<CheyouBean> list;
    private int index;
    private long myId;
    private UserLogin userLogin;
    private long baseId;
    private boolean isInviteFriend;
    private GameCategory category;
    /**
     * Page number sent as pageNumber; 0 replaces the rows and higher values append.
     */
    private int page = 0;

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
        // Binds the error view to the list so the handler can hide it on start and show it when
        // nothing loaded.
        errorView.bindView(refreshListView);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        // The list is created before the adapter and passed to it; requestData then edits this
        // field and calls notifyDataSetChanged after every change.
        list = new ArrayList<CheyouBean>();
        adapter = new CheyouAdapter(getActivity(), list, 0, 0);
        lv.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onReload() {
        super.onReload();
        // Starts again from page 0 so the reload replaces the current rows.
        page = 0;
        requestData();
    }

    private void requestData() {
        CommonAPI.get(getActivity(), "http://api.autoapp.example/attention/myFriend?type=FANS&pageNumber=" + page,
                new ResponseHandler() {
                    @Override
                    public void onStart() {
                        errorView.hide();
                        if (progress != null && !progress.isShowing()) {
                            progress.show();
                        }
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        // An empty body only stops the refresh indicator; existing rows and the
                        // page value stay as they are.
                        if (TextUtils.isEmpty(responseString)) {
                            refreshListView.onRefreshComplete();
                        } else {
                            // Page 0 clears existing rows before adding new ones, notifying the
                            // adapter only when there were rows to clear.
                            if (page == 0) {
                                if (list.size() != 0) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The body is parsed with fastjson as a top-level JSON array of
                            // CheyouBean rather than a wrapper object.
                            List<CheyouBean> datas = JSON.parseArray(
                                    responseString, CheyouBean.class);
                            // Null or empty results mean the end of the list; page keeps its
                            // incremented value, so an empty page 2 makes the next pull-up request
                            // page 3.
                            if (datas != null && datas.size() > 0) {
                                list.addAll(datas);
                                adapter.notifyDataSetChanged();
                            } else {
                                // Labels and an empty drawable are set on the (false, true) proxy,
                                // the one onPullDownToRefresh later resets to the normal texts.
                                ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
                                loadingLayoutProxy.setPullLabel("没有更多粉丝");
                                loadingLayoutProxy.setRefreshingLabel("没有更多粉丝");
                                loadingLayoutProxy.setReleaseLabel("没有更多粉丝");
                                loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
                                refreshListView.onRefreshComplete();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // Undoes the pull-up increment on failure, e.g. a failed page 3 sets page
                        // back to 2 so the same page is requested next time; page 0 is left
                        // unchanged.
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
                        //加载不到数据
                        if (list == null || list.size() == 0) {
                            // Online, the empty state shows the no-fans image and text with the
                            // operation control hidden; offline, the error view keeps whatever it
                            // was last set to.
                            if (NetworkUtil.checkNetwork(activity)) {
                                errorView.setImg(R.drawable.no_friend);
                                errorView.setReason(R.string.no_fans);
                                errorView.setOperationVisibility(false);
                            }
                            errorView.show();
                        }
                    }
                });
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void setListener() {
        lv.setOnItemClickListener(itemListener);
        refreshListView.setOnRefreshListener(this);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent();
            intent.setClass(activity, OthersInfoActivity.class);
            // position minus one is used as the list index, so position 1 maps to the first fan,
            // whose id is sent under the userid extra.
            intent.putExtra("userid", list.get(position - 1).getId());
            activity.startActivity(intent);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restores the footer's pull, loading and release labels and rotating drawable, replacing
        // any no-more text, before page 0 is requested again.
        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(
                false, true);
        loadingLayoutProxy.setPullLabel("向上拉动加载更多");
        loadingLayoutProxy.setRefreshingLabel("加载中");
        loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
        Drawable drawable = this.getResources().getDrawable(
                R.drawable.pull_refresh_default_ptr_rotate);
        loadingLayoutProxy.setLoadingDrawable(drawable);
        baseId = 0;
        page = 0;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances the page before requesting it; a failed request steps it back in onFailure.
        page += 1;
        requestData();
    }

}
