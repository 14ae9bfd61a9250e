/*
 * Shows a paged list of recommended users, fetched by GET with the page number in the query
 * string. A top swipe on the refresh layout goes back to page 0 and replaces the rows, while the
 * list's load-more footer moves to the next page and appends; both run through initData and then
 * setData. setData treats status code "10001" as a page of data and anything else as the end of
 * the list. onLoad hides the refresh indicators after success or failure, and tapping a row opens
 * that user's profile.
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
import com.belvora.chemoo.adapter.CarUserAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.List;

/**
 * Serves as its own swipe, list-load and item-click listener, registered in initView and
 * setListener.
 */
public class CheyouDrActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {
    private ImageView iv_right;
    private TextView tv_title;
    private ImageView iv_back;
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    /**
     * Zero-based page: 0 after a top swipe, one higher per load-more, one lower when a request
     * fails.
     */
    private int page = 0;
    private String userid = "1";
    private String key = "";
    private CarUserAdapter adapter;
    /**
     * Rows of the latest page-0 response; later pages go to the adapter through add. onItemClick
     * reads ids from it.
     */
    List<CarBean.UserCar> userList;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_layout_title;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("车友达人");
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(CheyouDrActivity.this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red,
                R.color.refresh_blue, R.color.refresh_yellow,
                R.color.refresh_green);

        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // Only load-more is on for the list; top refresh comes from the swipe layout, and with the
        // header removed, click positions equal data indices.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Intent i, Bundle savedInstanceState) {
        initData();
    }

    private void initData() {
        // The page number is the only parameter, carried in the query string.
        String url = "https://api.carclub.example/user/RecommendTalent?pageNumber=" + page;
        CommonAPI.get(CheyouDrActivity.this, url, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(getApplicationContext(), exceptionString + "请求失败！");
                // Undoes the load-more increment so a failed page is requested again.
                if (page > 0) {
                    page--;
                }
                // Clears the indicators here because setData, which normally does it, is not
                // reached on failure.
                onLoad();
            }

            @Override
            public void onSuccess(String responseString) {
                CarBean bean = GsonUtil.GsonToBean(responseString, CarBean.class);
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
        mListView.setOnItemClickListener(CheyouDrActivity.this);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(CheyouDrActivity.this, OthersInfoActivity.class);
        // The id string is parsed to a long for the profile screen; position serves directly as
        // the index since the header was removed.
        i.putExtra("userid", Long.parseLong(userList.get(position).getId()));
        startActivity(i);
    }

    /**
     * The list's pull refresh is disabled, so its refresh callback does nothing.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a swipe from the top reloads; other directions leave the list as is.
        if(direction == SwipyRefreshLayoutDirection.TOP) {
            Animation anim = AnimationUtils.loadAnimation(CheyouDrActivity.this, R.anim.up_from_bottom);
            mListView.setAnimation(anim);
            page = 0;
            initData();
        }
    }

    private void setData(CarBean bean) {
        // "10001" marks a page of rows: on page 0 the adapter is created on first use or given the
        // new list, and later pages are appended.
        if (bean.getStatuses_code().equals("10001")) {
            if (page == 0) {
                userList = bean.getUserList();
                if (adapter == null) {
                    adapter = new CarUserAdapter(CheyouDrActivity.this, userList);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(userList);
                    adapter.notifyDataSetChanged();
                }

            } else {
                adapter.add(bean.getUserList());
                adapter.notifyDataSetChanged();
            }

        } else {
            // Any other code counts as the end of the data: load-more stops and the footer reads
            // "no more".
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        onLoad();
    }

    private void onLoad() {
        // Makes the swipe layout visible, ends its spinner and stops the list's load-more state.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }


}
