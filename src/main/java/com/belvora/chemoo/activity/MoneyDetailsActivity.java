/*
 * Shows a paged list of wallet records. Each request appends the current page number to the
 * endpoint path and is sent through CommonAPI.get. The response is parsed into MoneyBean and
 * passed to setData. That method either replaces the adapter's contents (page 0) or appends to
 * them (later pages), and it updates the footer hint. Three callers share the page field: a
 * pull-down on the SwipyRefreshLayout resets it to 0, footer load-more advances it, and a failed
 * request rolls it back. onLoad ends every request by stopping both loading indicators.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.QBMingXiAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.MoneyBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 明细
 */
public class MoneyDetailsActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener {
    private TextView tv_title;
    private QBMingXiAdapter adapter;
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private ImageView iv_back;


    /**
     * Zero-based page index sent with each request. It is advanced before the request is made, so
     * a failure must step it back.
     */
    private int page = 0;
    /**
     * Starts as the list handed to the adapter in initView. A page-0 load replaces it with the
     * parsed list.
     */
    List<MoneyBean.Money> list = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_layout_title;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("明细");
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue,
                R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // More rows are loaded from the list's footer. Top refresh is left to the
        // SwipyRefreshLayout, so the list's own pull-refresh and header are turned off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        adapter = new QBMingXiAdapter(MoneyDetailsActivity.this, list);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        init();
    }

    private void init() {
        // The page number is the last path segment. For example, page 2 asks for
        // ".../walletDetail/2".
        CommonAPI.get(this, "http://api.service-one.example/user/walletDetail/" + page, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getApplicationContext(), exceptionString);
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again. For example, 3 goes back to 2, and page 0 stays 0.
                if (page > 0) page--;
                onLoad();
            }


            @Override
            public void onSuccess(String responseString) {
                MoneyBean bean = GsonUtil.GsonToBean(responseString, MoneyBean.class);
                setData(bean);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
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
     * Only the directional overload below reacts to a refresh.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; other directions are ignored.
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

    /**
     * Handles the response only when the status equals "10001". Page 0 replaces the rows, and
     * later pages are appended. An empty page 0 shows the "no records" hint, and an empty later
     * page shows the "no more" hint. Any other status rolls the page back and shows "no more".
     * onLoad runs at the end in every case.
     */
    private void setData(MoneyBean bean) {
        if (bean.getStatuses_code().equals("10001")) {
            if (page == 0) {
                // The list field now refers to the parsed list, which is then given to the adapter
                // through setResult.
                list = bean.getList();
                if (list.size() == 0) {
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("暂无交易记录");
                }
                if (adapter == null) {
                    adapter = new QBMingXiAdapter(MoneyDetailsActivity.this, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.add(bean.getList());
                adapter.notifyDataSetChanged();
                if (bean.getList().size() == 0) {
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("没有更多了");
                }
            }
        } else {
            if (page > 0) page--;
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        onLoad();
    }

    /**
     * Called after both success and failure. It shows the refresh layout, stops its spinner, and
     * ends the footer's load-more state.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

}
