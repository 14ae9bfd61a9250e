/*
 * Shows the user's orders page by page and lets them confirm receipt. init sends the page as a
 * query parameter and checks statuses_code with GsonUtil.resolveJson before parsing into
 * MyOrderBean. setData then shows the empty text, replaces the rows, or appends them. The activity
 * registers itself as the adapter's CallBack. back(id) posts a receipt confirmation and, when the
 * status matches, resets page to 0 and reloads. page is shared by the pull-down refresh, footer
 * load-more, failure rollback, and the confirm callback.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.OrderAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.MyOrderBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的订单列表
 */
public class MyOrderListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener, OrderAdapter.CallBack {
    private TextView tv_title;
    private OrderAdapter adapter;
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private ImageView iv_back;
    /**
     * Zero-based page index. onLoadMore advances it before the request, and a failure steps it
     * back.
     */
    private int page = 0;

    private TextView tv_empty;

    /**
     * Created empty in initView. A page-0 load replaces it with the parsed data.
     */
    List<MyOrderBean.Data> list;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_layout_title;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("我的订单");
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue,
                R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());

        list = new ArrayList<>();
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        init();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void init() {
        // The progress dialog appears only for the first page, while later pages rely on the
        // footer. onFinish dismisses it for every request.
        if (page == 0) {
            progress.show();
        }
        // For example, page 1 is sent as "?page=1".
        CommonAPI.get(this, "http://api.service-one.example/goods/orderList?page=" + page, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
                // Steps the page back after a failed load-more so the same page is asked for
                // again. It never goes below 0.
                if (page > 0) {
                    page--;
                }
                onLoad();
            }


            @Override
            public void onSuccess(String responseString) {
                // The status is checked here as the number 10001 and again in setData as the
                // string "10001".
                if (GsonUtil.resolveJson(responseString, "statuses_code") == 10001) {
                    MyOrderBean bean = GsonUtil.GsonToBean(responseString, MyOrderBean.class);
                    setData(bean);
                } else {
                    T.showMsgS(MyOrderListActivity.this, "请求失败！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    private void setData(MyOrderBean bean) {
        // A matching status with an empty first page shows tv_empty instead of touching the
        // adapter.
        if (bean.getStatuses_code().equals("10001") && (page == 0) && bean.getData().size() == 0) {
            setEmpty();
            onLoad();
        } else {
            if (bean.getStatuses_code().equals("10001")) {
                if (page == 0) {
                    list = bean.getData();
                    if (adapter == null) {
                        adapter = new OrderAdapter(this, list);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.setResult(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // For later pages, an empty result shows the "no more" hint. If no adapter
                    // exists yet, one is built from this page; otherwise the rows are appended.
                    if (bean.getData().size() == 0) {
                        mListView.stopLoadMore();
                        mListView.hintFooterStr("没有更多了");
                    } else if (adapter == null) {
                        list = bean.getData();
                        adapter = new OrderAdapter(this, list);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.add(bean.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
                // The listener is set again after each successful load so adapter actions reach
                // back(id).
                if (adapter != null) {
                    adapter.setListener(this);
                }
            }
            onLoad();
        }
    }

    /**
     * Runs after success and after network failure. It shows the refresh layout, stops its
     * spinner, and ends the footer load-more.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    private void setEmpty() {
        tv_empty.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Tapping a row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    /**
     * Called by the adapter with an order id and posts it as "orderId". When the status matches,
     * the list restarts from page 0, and init shows the progress dialog again because page is 0.
     * On failure the throwable's text is shown.
     */
    @Override
    public void back(long id) {
        RequestParams params = new RequestParams();
        params.put("orderId", id);
        HttpUtil.getInstance().post(MyOrderListActivity.this, "http://api.service-one.example/goods/confirmReceipt", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // new String(bytes) decodes the body with the platform default charset.
                if (GsonUtil.resolveJson(new String(bytes), "statuses_code") == 10001) {
                    page = 0;
                    T.showMsgS(MyOrderListActivity.this, "确认收货成功！");
                    init();
                } else {
                    T.showMsgS(MyOrderListActivity.this, "确认收货失败！");

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter(throwable.toString());

            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Only a pull from the top resets to page 0 and reloads, with the list animation; other
     * directions are ignored.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            //刷新动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            page = 0;
            init();
        }
    }

    @Override
    public void onLoadMore() {
        page++;
        init();
    }

}
