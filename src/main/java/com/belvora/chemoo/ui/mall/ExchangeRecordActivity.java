/*
 * Lists the user's exchange records in a pull-to-refresh list that pages by record id.
 * requestRecords fetches records after baseId: -1 loads the first page and replaces the list,
 * while pull-up sets baseId to the last loaded record's id and appends the result. The records
 * list is the adapter's data, so changes appear after notifyDataSetChanged. Whenever a request
 * finishes with the list still empty, the error view is shown.
 */
package com.belvora.chemoo.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.mall.adapter.ExchangeRecordAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.ExchangeRecord;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView refreshListView;
    private List<ExchangeRecord> records = new ArrayList<>();
    private ExchangeRecordAdapter recordAdapter;
    /**
     * -1 asks for the first page; any value of 0 or less makes onSuccess clear the list before
     * adding.
     */
    private long baseId = -1;

    @Override
    protected int getContentResId() {
        return R.layout.view_refresh_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText("兑换记录");
        // Results are added to records in place, so the adapter built on that same list below
        // shows them.
        requestRecords();
        recordAdapter = new ExchangeRecordAdapter(this, records);
        refreshListView.setAdapter(recordAdapter);
        errorView.bindView(refreshListView);
    }

    @Override
    protected void setListener() {
        refreshListView.setOnRefreshListener(this);
        errorView.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onReload() {
        super.onReload();
        requestRecords();
    }

    private void requestRecords() {
        UserAPI.getExchangeRecord(this, baseId, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                errorView.hide();
                if (progress != null && !progress.isShowing()) progress.show();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Every failure shows the same fixed message rather than the exception text.
                T.showMsgS(ExchangeRecordActivity.this, "暂无记录");
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body only ends the refresh, so a page with nothing more leaves the list
                // as it was.
                if (TextUtils.isEmpty(responseString)) {
                    refreshListView.onRefreshComplete();
                } else {
                    List<ExchangeRecord> exchangeRecords = JSON.parseArray(responseString, ExchangeRecord.class);
                    // Clearing only for the first page makes pull-down replace and pull-up append.
                    // For example, with 20 records loaded, pull-up sends the 20th record's id and
                    // the new records go after it.
                    if (baseId <= 0) records.clear();
                    records.addAll(exchangeRecords);
                    recordAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshListView.onRefreshComplete();
                if (progress != null && progress.isShowing()) progress.dismiss();
                // When the network is available, the error view is set up as an empty-list message
                // with no action button; without a network it is shown with whatever state it
                // already had.
                if (records == null || records.size() == 0) {
                    if (NetworkUtil.checkNetwork(ExchangeRecordActivity.this)) {
                        errorView.setImg(R.drawable.no_friend);
                        errorView.setImgVisibility(false);
                        errorView.setReason(R.string.no_ex_records);
                        errorView.setOperationVisibility(false);
                    }
                    errorView.show();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        baseId = -1;
        requestRecords();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With nothing loaded there is no last id to page from, so the refresh just ends.
        if (records == null || records.size() == 0) {
            refreshListView.onRefreshComplete();
        } else {
            baseId = records.get(records.size() - 1).getId();
            requestRecords();
        }
    }
}
