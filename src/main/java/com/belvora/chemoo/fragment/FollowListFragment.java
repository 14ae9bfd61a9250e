/*
 * Shows the accounts the user follows as a paged pull-to-refresh list. initView finds the list and
 * binds the error view to it. initData creates the backing list and adapter, then fetches page 0.
 * setListener wires item clicks and both pull directions. Pull-down and onReload reset page to 0,
 * and pull-up advances it. Every fetch goes through requestData, whose handler replaces rows on
 * page 0, appends later pages, steps page back on failure and shows the error view when nothing
 * has loaded.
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

public class FollowListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<android.widget.ListView> {

    private PullToRefreshListView refreshListView;
    private ListView lv;
    /**
     * Zero-based page number sent with each request; the pull handlers change it and a failed
     * request steps it back.
     */
    private int page=0;
    private CheyouAdapter adapter;
    /**
     * Backing list shared with the adapter, so adding to it and calling notifyDataSetChanged
     * updates the rows; the click listener and onFinish also read it.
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

        // A ColorDrawable built with no color serves as the divider, so rows get no visible
        // separator.
        refreshListView.setDividerDrawable(new ColorDrawable());

        lv = refreshListView.getRefreshableView();

        errorView.bindView(refreshListView);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        // The list must exist before the adapter is built on it and before requestData runs,
        // because its callbacks read it.
        list=new ArrayList<CheyouBean>();
        adapter=new CheyouAdapter(getActivity(),list,0L,0);
        lv.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onReload() {
        super.onReload();
        // Resetting to page 0 makes onSuccess clear the old rows before adding the fresh first
        // page.
        page=0;
        requestData();
    }

    private void requestData() {
        // The page number is appended as is, so the first load asks for page 0 of the ATTENTION
        // type.
        String url="http://api.carclub.example/attention/myFriend?type=ATTENTION&pageNumber="+page;
        CommonAPI.get(getActivity(), url,new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // An empty body only stops the refresh spinner and leaves the current rows
                // untouched.
                if (TextUtils.isEmpty(responseString)) {
                    refreshListView.onRefreshComplete();
                }else{
                    // Page 0 replaces rather than appends: after three loaded pages, a pull-down
                    // drops all rows and then shows only the new first page.
                    if (page==0 && list.size()!=0) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    List<CheyouBean> datas = JSON.parseArray(responseString, CheyouBean.class);
                    if (datas != null && datas.size() > 0) {
                        list.addAll(datas);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page means the end is reached: every pull-up label is set to
                        // the same end-of-list text and the drawable to a blank one, until a
                        // pull-down restores them.
                        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
                        loadingLayoutProxy.setPullLabel("没有更多关注的人");
                        loadingLayoutProxy.setRefreshingLabel("没有更多关注的人");
                        loadingLayoutProxy.setReleaseLabel("没有更多关注的人");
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
                // Undoes the pull-up increment so the next pull-up asks for the same page again: a
                // failure on page 2 leaves page 1, and the next pull-up retries 2. Page 0 stays at
                // 0.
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
                // With no rows loaded the error view is shown. Only when a network is available is
                // it first set to the no-follows image and text, with its action button hidden.
                if (list == null || list.size() == 0) {
                    if(NetworkUtil.checkNetwork(activity)){
                        errorView.setImg(R.drawable.no_friend);
                        errorView.setReason(R.string.no_follow);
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
            // Click positions run one ahead of list indices here, so position 1 opens the user at
            // list index 0, passed by id under the "userid" extra.
            intent.putExtra("userid",list.get(position-1).getId());
            activity.startActivity(intent);
        }
    };
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
        // 下拉刷新
        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
        // Restores the pull-up labels and the rotating drawable that an empty page replaced, so
        // loading more works again after a refresh.
        loadingLayoutProxy.setPullLabel("向上拉动加载更多");
        loadingLayoutProxy.setRefreshingLabel("加载中");
        loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
        Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
        loadingLayoutProxy.setLoadingDrawable(drawable);
        baseId = 0;
        // A pull-down starts again from the first page.
        page = 0;
        requestData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
        // Moves to the next page before fetching; onFailure moves it back if the request fails.
        page+=1;
        requestData();
    }
}
