/*
 * Shows the user's car clubs in a pull-to-refresh list and opens a group chat when one is tapped.
 * initView finds the list, and initData hands the list field to the adapter and makes the first
 * request. The pull and reload callbacks set the page counter before calling requestData. A
 * response for page 0 replaces the rows and any later page appends to them. An empty page swaps
 * the footer labels to a no-more message, which a pull-down restores.
 */
package com.belvora.chemoo.fragment;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CarClubAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.bean.CarClubM;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class CarClubListFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView refreshListView;
    private ListView lv;
    private CarClubAdapter adapter;
    List<CarClubBean> list;
    private int index;
    private long myId;
    private UserLogin userLogin;
    private long baseId;
    private boolean isInviteFriend;
    private GameCategory category;
    /**
     * Zero-based page sent as pageNumber; 0 means a fresh load that replaces the list, and each
     * pull-up adds one.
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
        // Ties the error view to the refreshing list; onStart hides it, and onFinish shows it when
        // no rows are loaded.
        errorView.bindView(refreshListView);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        // The list is created before the adapter and handed to it; requestData then edits this
        // field and calls notifyDataSetChanged after each change.
        list = new ArrayList<>();
        adapter = new CarClubAdapter(getActivity(), list);
        lv.setAdapter(adapter);
        requestData();
    }

    @Override
    public void onReload() {
        super.onReload();
        // Returns to the first page so the reload replaces whatever rows remain.
        page = 0;
        requestData();
    }

    private void requestData() {
        CommonAPI.get(getActivity(), "http://api.autoapp.example/carClub/myClub?pageNumber=" + page,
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
                        // An empty body changes nothing: the list keeps its rows and only the
                        // refresh indicator is stopped.
                        if (TextUtils.isEmpty(responseString)) {
                            refreshListView.onRefreshComplete();
                        } else {
                            // On page 0 the old rows are cleared first, so a pull-down or reload
                            // starts over instead of appending; the notify call runs only when
                            // there was something to clear.
                            if (page == 0) {
                                if (list.size() != 0) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            CarClubM bean = GsonUtil.GsonToBean(responseString, CarClubM.class);
                            List<CarClubBean> datas = bean.getGroupList();
                            // A null or empty groupList leaves page at its incremented value, so
                            // after an empty page 3 the next pull-up asks for page 4.
                            if (datas != null && datas.size() > 0) {
                                list.addAll(datas);
                                adapter.notifyDataSetChanged();
                            } else {
                                // The no-more text and an empty drawable go on the proxy obtained
                                // with (false, true); onPullDownToRefresh writes the normal labels
                                // and arrow back onto that same proxy.
                                ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
                                loadingLayoutProxy.setPullLabel("没有更多车友会");
                                loadingLayoutProxy.setRefreshingLabel("没有更多车友会");
                                loadingLayoutProxy.setReleaseLabel("没有更多车友会");
                                loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
                                refreshListView.onRefreshComplete();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // A failed later page steps the counter back, so page 2 failing returns it
                        // to 1 and the next pull-up asks for 2 again; page 0 stays at 0.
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
                            // With a network connection the empty state shows the no-groups image
                            // and text with the operation control hidden; without one, the error
                            // view is shown with whatever it was last given.
                            if (NetworkUtil.checkNetwork(activity)) {
                                errorView.setImg(R.drawable.no_friend);
                                errorView.setReason(R.string.no_groups);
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
            // Rows are indexed with position minus one, so tapped position 1 opens list index 0;
            // the club id is passed to the group chat as a string.
            ChatActivity.navToChat(getActivity(), list.get(position - 1).getId() + "", TIMConversationType.Group);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Before reloading from page 0, the footer proxy gets back its pull, loading and release
        // texts and its rotating drawable, undoing any no-more labels.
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
        // Moves to the next page before requesting it; onFailure undoes this step if the request
        // fails.
        page += 1;
        requestData();
    }

}
