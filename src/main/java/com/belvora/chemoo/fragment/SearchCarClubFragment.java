/*
 * Searches car clubs by a keyword passed in the fragment arguments and shows the paged results in
 * a pull-to-refresh list. initView builds the list and attaches the refresh and item listeners;
 * initData then creates the backing list and adapter and runs the first query if the keyword is
 * non-empty. Pulling down reloads from page 0 and pulling up asks for the next page; refreshData
 * posts the page and keyword and hands the response to setData, which replaces or appends results.
 * The page counter is shared by the listeners and the request callbacks, which roll it back on
 * failure.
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
import com.belvora.chemoo.activity.CyhDetailsActivity;
import com.belvora.chemoo.adapter.CarClubAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.bean.CarClubM;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SearchCarClubFragment extends BaseLazyFragment {

    public ListView listView;
    /**
     * Zero-based page sent as pageNumber; 0 makes setData replace the list, while higher values
     * append to it.
     */
    private int page = 0;
    private PullToRefreshListView refreshLv;
    private CarClubAdapter adapter;
    /**
     * Backing list shared with the adapter; it is created in initData, so it is null until then,
     * and the listeners check for that.
     */
    List<CarClubBean> list;
    private String keyword;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.refresh_listview,
                null);
        refreshLv = (PullToRefreshListView) view
                .findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Image loads continue during normal scrolling but pause while the list is flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);
        return view;
    }

    @Override
    public void initData() {
        list = new ArrayList<CarClubBean>();
        adapter = new CarClubAdapter(getActivity(), list);
        // Uses refreshLv from initView, so initView must run before initData.
        refreshLv.setAdapter(adapter);
        Bundle bundle = getArguments();
        // getString yields null for a missing key, which TextUtils.isEmpty treats like an empty
        // keyword, so no first query is sent.
        keyword = bundle != null ? bundle.getString("keyword") : "";
        if (!TextUtils.isEmpty(keyword)) {
            refreshData();
        }
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting to 0 makes setData clear the old results before adding the new ones.
            page = 0;
            // Restores the load-more labels and rotating icon that setNoMoreLayout may have
            // replaced.
            ILoadingLayout footLoading = refreshLv.getLoadingLayoutProxy(
                    false, true);
            footLoading.setPullLabel("向上拉动加载更多");
            footLoading.setRefreshingLabel("加载中");
            footLoading.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(
                    R.drawable.pull_refresh_default_ptr_rotate);
            footLoading.setLoadingDrawable(drawable);
            refreshData();
        }

        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page += 1;
            // With nothing loaded, no request is sent; the refresh indicator is closed after 300
            // ms so the pull-up state still ends.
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

    /**
     * 获取ListView里item的点击事件
     *
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Taps are ignored while the list is empty.
            if (list == null || list.size() == 0) {
            } else {
                Intent intent = new Intent(getActivity(), CyhDetailsActivity.class);
                // Subtracts one from position, so position 1 opens list.get(0); the id is passed
                // as a string.
                intent.putExtra("infoid", "" + list.get(position - 1).getId());// 车友会id
                startActivity(intent);
            }
        }
    };

    /**
     * 网络数据请求
     */
    private void refreshData() {
        RequestParams params = new RequestParams();
        // The request carries the page under pageNumber and the keyword under key.
        params.put("pageNumber", page);
        params.put("key", keyword);
        CommonAPI.post(getActivity(), "http://api.carapp.example/carClub/query", params,
                new ResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // progress comes from BaseLazyFragment; it is shown here and dismissed in
                        // onFinish.
                        progress.show();
                    }

                    @Override
                    public void onFailure(String responseString,
                                          String exceptionString) {
                        T.showMsgL(getActivity(), exceptionString);
                        // Undoes the pull-up increment so the next pull up asks for the same page
                        // again, e.g. a failed page 3 leaves page at 2 and the next pull up
                        // requests 3 again; page 0 is never decremented.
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
                        // Runs after success or failure, so the pull state always ends and the
                        // progress is hidden.
                        refreshLv.onRefreshComplete();
                        progress.dismiss();
                    }
                });
    }

    private void setData(String responseString) {
        // An empty body only ends the refresh and leaves the list untouched.
        if (TextUtils.isEmpty(responseString)) {
            refreshLv.onRefreshComplete();
        } else {
            if (page == 0) {
                // A first-page load discards the previous results before appending.
                list.clear();
            }
            CarClubM carClubM = GsonUtil.GsonToBean(responseString, CarClubM.class);
            List<CarClubBean> l = carClubM.getGroupList();
            // An empty first page still notifies the adapter so the cleared list is redrawn, and
            // it tells the user that no clubs were found.
            if (page == 0) {
                if (null == l || l.size() == 0) {
                    adapter.notifyDataSetChanged();
                    T.showMsgL(getActivity(), "车友会为空");
                }
            }
            // A non-empty page is appended; an empty or null page marks the end of results through
            // the footer labels.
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
     * Swaps the footer to end-of-results text; the blank ColorDrawable hides the rotating icon
     * until onPullDownToRefresh puts it back.
     */
    private void setNoMoreLayout() {
        ILoadingLayout footLoading = refreshLv.getLoadingLayoutProxy(
                false, true);
        footLoading.setPullLabel("没有更多");
        footLoading.setRefreshingLabel("没有更多");
        footLoading.setReleaseLabel("没有更多");
        ColorDrawable db = new ColorDrawable();
        footLoading.setLoadingDrawable(db);
    }
}
