/*
 * Shows a paged list of car clubs fetched from the server. Scrolling to the bottom of the list
 * loads the next page, and a top swipe on the surrounding refresh layout reloads page 0. Both
 * gestures set the shared page counter and call the private initData, which parses the response
 * into CarClubM and hands it to setData. setData either replaces the rows (page 0), appends to
 * them (later pages) or shows the empty view, and onLoad then ends both refresh indicators.
 * Tapping a row opens the club detail screen with that row's id.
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
import com.belvora.chemoo.adapter.CarClubAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.bean.CarClubM;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.List;

public class GroupListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {



    private ImageView iv_back;///返回
    private TextView tv_title;//标题

    private ExpertXListView mListView;
    private CarClubAdapter adapter;
    private List<CarClubBean> list;
    private SwipyRefreshLayout swipe_refresh;
    private String mCarBrand;
    private String mCarModel;
    private String mProvince;
    private String mCity;
    private TextView tv_empty;
    /**
     * Zero-based page number sent with each request. A top swipe sets it to 0, onLoadMore
     * increases it, and a failed request decreases it again.
     */
    private int page=0;
    private int type=0;

    @Override
    protected int getLayoutResId() {
        return R.layout.refresh_layout_title;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_empty=(TextView)findViewById(R.id.tv_empty);
        tv_title.setText("车友会");
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // The list itself only loads more at its bottom. Pulling down is handled by swipe_refresh
        // instead, so the list's own pull refresh and its header are turned off.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        initData();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent();
        // The row's id is converted to a string and passed as the "infoid" extra.
        intent.putExtra("infoid",list.get(position).getId()+"");
        intent.setClass(this,CyhDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a swipe from the top reloads here; bottom swipes are ignored because paging goes
        // through onLoadMore.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
            mListView.setAnimation(anim);
            page=0;
            initData();
        }
    }

    /**
     * Left empty because the list's own pull refresh is disabled in initView; top refreshes arrive
     * through the SwipyRefreshLayout overload above.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // page is increased before the request, so the URL asks for the next page. It is
        // rolled back if the request fails.
        page++;
        initData();
    }
    //请求车友会数据
    private void initData() {
        // The request always uses the current page value, so callers must set page before calling.
        String url= "http://api.chemoo.cn/carClub/list?pageNumber="+page;
        CommonAPI.get(this, url, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onSuccess(String responseString) {
                CarClubM bean= GsonUtil.GsonToBean(responseString,CarClubM.class);
                setData(bean);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // On failure the error text is shown, the page increase from onLoadMore is undone
                // so the next attempt asks for the same page, and the indicators are stopped.
                T.showMsgS(GroupListActivity.this, exceptionString);
                if (page > 0) {
                    page--;
                }
                onLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progress.dismiss();
            }
        });
    }

    private void setData(CarClubM bean){
        // Status "10001" is treated as success. The empty view appears only when the first page
        // comes back successful with no clubs; an empty later page goes through the else branch
        // and appends nothing.
        if (bean.getStatuses_code().equals("10001")&&page==0&&bean.getGroupList().size() == 0){
            onLoad();
            setEmpty();
        }else {
            if (bean.getStatuses_code().equals("10001")){
                // Page 0 replaces the rows: the adapter is created on the first load and is
                // otherwise given the new list through setResult.
                if (page==0){
                    list=bean.getGroupList();
                    if (adapter==null){
                        adapter=new CarClubAdapter(this,list);
                        mListView.setAdapter(adapter);
                    }else {
                        adapter.setResult(list);
                        adapter.notifyDataSetChanged();
                    }
                }else if (adapter==null){
                    list=bean.getGroupList();
                    adapter=new CarClubAdapter(this,list);
                    mListView.setAdapter(adapter);
                }else{
                    adapter.add(bean.getGroupList());
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Any other status code ends load-more and shows the footer text, and page is left
                // unchanged.
                mListView.stopLoadMore();
                mListView.hintFooterStr("没有更多了");
            }
            onLoad();
        }
    }

    private void setEmpty(){
        tv_empty.setVisibility(View.VISIBLE);
    }

    /**
     * Ends both the swipe indicator and the list's load-more footer, and makes the swipe layout
     * visible.
     */
    private void onLoad(){
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }


}
