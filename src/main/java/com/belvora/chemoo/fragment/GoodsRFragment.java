/*
 * Shows a grid of goods loaded page by page, either for one item given by the "infoid" argument,
 * with a visible title bar, or from the user's GOODS attention list. initView picks the mode and
 * starts the first fetch. Later pages come from the scroll listener or onLoadMore, and a swipe
 * from the top restarts at page 0. initData builds the URL from page and infoid, holds the loading
 * flag while the request runs, and its handler replaces the grid on page 0, appends later pages,
 * and marks the end with ismore when a later page is empty.
 */
package com.belvora.chemoo.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CheapCarTypeAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.GoodsBeanb;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;

public class GoodsRFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener {

    private GridView mGridView;
    private ImageView iv_left,iv_right;
    private TextView tv_title;
    private LinearLayout ll_top;
    private SwipyRefreshLayout swipe_refresh;

    private CheapCarTypeAdapter adapter;
    List<GoodsBeanb.Goods> list;
    /**
     * Zero-based page used in the URL; scroll and load-more raise it, a top swipe zeroes it, and a
     * failure lowers it while above 0.
     */
    private int page = 0;
    private String url,infoid;
    /**
     * 0 while more pages may exist; set to 1 by an empty later page, which stops scroll loading
     * until a top swipe resets it.
     */
    int ismore = 0;
    /**
     * True from the start of a request until onFinish, so scroll events during a fetch don't
     * request the same page twice.
     */
    private boolean loading = false;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_goods;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        ll_top = (LinearLayout) findView(R.id.ll_top);
        iv_left = (ImageView) findView(R.id.iv_left);
        iv_right = (ImageView) findView(R.id.iv_right);
        iv_right.setVisibility(View.GONE);
        tv_title = (TextView) findView(R.id.tv_title);
        ll_top.setVisibility(View.GONE);
        swipe_refresh = (SwipyRefreshLayout) findView(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue,
                R.color.refresh_yellow, R.color.refresh_green);
        mGridView = (GridView) findView(R.id.gridview);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when a scroll state change happens while the last item
                // is visible and no request is in flight, until a page comes back empty and sets
                // ismore to 1.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && ismore == 0 && !loading) {
                    // 上滑动自动加载
                    page++;
                    initData();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        Bundle bundle = getArguments();
        infoid = bundle != null ? bundle.getString("infoid") : "";
        // Only the single-item mode shows the title bar with a back icon and the passed title;
        // both branches load the first page.
        if (!TextUtils.isEmpty(infoid)) {
            ll_top.setVisibility(View.VISIBLE);
            iv_left.setImageResource(R.drawable.img_back);
            tv_title.setText(bundle.getString("title"));
            initData();
        }else{
            initData();
        }
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {

    }
    private void initData() {
        // A non-empty infoid selects the per-item goods URL; otherwise the GOODS attention list is
        // requested. Both carry the current page.
        if (!TextUtils.isEmpty(infoid)) {
            url = "http://api.carclub.example/goods/list?page="+page+"&id=" + infoid;
        } else {
            url = "http://api.carclub.example/attention/list?type=GOODS&page="+page;
        }
        loading = true;
        CommonAPI.get(getActivity(), url, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getActivity(), exceptionString + "请求失败！");
                // Gives back the page taken by the scroll or load-more step, so page 2 failing
                // returns to 1 and the next load retries 2.
                if (page > 0) {
                    page--;
                }
                swipe_refresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(String responseString) {
                GoodsBeanb bean = GsonUtil.GsonToBean(responseString, GoodsBeanb.class);
                // Rows change only when the status code equals this string; any other code leaves
                // the grid and the refresh spinner as they were.
                if (bean.getStatuses_code().equals("10001")) {
                    // Page 0 replaces the whole data set, creating the adapter on the first load
                    // and swapping its result on later refreshes.
                    if (page == 0) {
                        list = bean.getData();
                        if (adapter == null) {
                            adapter = new CheapCarTypeAdapter(getActivity(), list);
                            mGridView.setAdapter(adapter);
                        } else {
                            adapter.setResult(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A later page with entries is appended; an empty one sets ismore to 1 and
                        // shows a toast, ending scroll-triggered loading.
                        if (bean.getData().size() != 0) {
                            adapter.add(bean.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            ismore = 1;
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    }
                    onLoad();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
                // Clearing the flag here, after success or failure, lets the scroll listener load
                // again.
                loading = false;
            }
        });
    }

    @Override
    protected void setListener() {
        iv_left.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a swipe from the top is handled: it plays the rise-from-bottom animation on the
        // grid and reloads page 0 with ismore reset, so loading past the end works again.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation bottomAnimation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.up_from_bottom);
            mGridView.setAnimation(bottomAnimation);
            page = 0;
            ismore = 0;
            initData();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances one page and fetches, with no check of ismore or loading.
        page++;
        initData();
    }
    private void onLoad() {
        // Makes the swipe layout visible and stops its spinner; it is called only after a response
        // with the expected status code.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
    }
}
