/*
 * Shows a pull-to-refresh list of hot edits that HotAPI loads page by page. baseId is the cursor:
 * 0 requests the first page and replaces the stored items, and a pull-up sets it to the last
 * item's id to append more. The edits list is given to the adapter at construction and passed
 * again through updateData after each successful load. The click handler also indexes into it to
 * open ImmersiveWebViewActivity on the item's ad URL or on a URL built from the hot-edit endpoint
 * and the item id.
 */
package com.belvora.chemoo.ui.discover.hot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.HotAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.discover.hot.adapter.HotEditAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.HotEdit;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class HotEditActivity extends TitleActivity {
    /**
     * Paging cursor: 0 for the first page, otherwise the id of the last edit already loaded.
     */
    private long baseId;
    private PullToRefreshListView refreshLv;
    public ListView listView;
    private HotEditAdapter adapter;
    private List<HotEdit> edits = new ArrayList<>();

    @Override
    protected int getContentResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        refreshLv = findView(R.id.refresh_listView);
        // Scrolling stays enabled while a refresh is in progress.
        refreshLv.setScrollingWhileRefreshingEnabled(true);

        listView = refreshLv.getRefreshableView();

        // Image loads keep running during a normal scroll and pause during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        errorView.bindView(refreshLv);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setTitleText(R.string.hot_edit);
        setLeftIcon(R.drawable.titlebar_icon_back);

        // The adapter receives the same edits list that later loads fill in, and updateData passes
        // it again after each change.
        adapter = new HotEditAdapter(this, edits);
        refreshLv.setAdapter(adapter);

        getEditData();
    }

    @Override
    protected void setListener() {
        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onReload() {
        super.onReload();
        // Setting the cursor back to 0 makes the reload replace the list with the first page.
        baseId = 0;
        getEditData();
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            baseId = 0;
            getEditData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // An empty list has no last id to page from, so the pull-up is just closed after 300
            // ms without a request.
            if (edits == null || edits.size() == 0) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300L);
            } else {

                //获取更多呀 ～
                baseId = edits.get(edits.size() - 1).getId();
                // For example, if the last edit has id 40, the next request is sent with baseId
                // 40.
                getEditData();
            }
        }
    };

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The first data row arrives as position 1 because one leading row precedes the data,
            // hence the minus one.
            HotEdit edit = edits.get(position - 1);
            // A valid ad URL opens directly. Otherwise the detail URL is the hot-edit endpoint
            // plus "/" plus the id, so id 8 gives the endpoint followed by /8.
            if (URLUtil.isValidUrl(edit.getAdUrl())) {
                Intent i = new Intent(HotEditActivity.this, ImmersiveWebViewActivity.class);
                i.putExtra("title", "详情");
                i.putExtra("url", edit.getAdUrl());
                startActivity(i);
            } else {
                Intent i = new Intent(HotEditActivity.this, ImmersiveWebViewActivity.class);
                i.putExtra("title", "详情");
                //拼接地址
                i.putExtra("url", HotAPI.HotUrl.URL_HOT_EDIT.getUrl() + "/" + edit.getId());
                startActivity(i);

            }
        }
    };

    /**
     * 按 baseId 分页加载，baseId 为 0 时重新加载整个列表
     */
    private void getEditData() {
        HotAPI.getHotEdits(HotEditActivity.this, baseId, new ResponseHandler() {
            @Override
            public void onStart() {
                // The error view is hidden and progress shown before every request, so a retry
                // starts from a clean screen.
                errorView.hide();
                progress.show();
            }

            @Override
            public void onFinish() {
                // When the request finishes, the error view appears only if no edits are loaded.
                // Progress and the pull indicator are always cleared here.
                if (edits == null || edits.size() == 0)
                    errorView.show();
                progress.dismiss();
                refreshLv.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // A failed request shows the response string as a short message.
                T.showMsgS(HotEditActivity.this, responseString);
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty response only closes the refresh and keeps the current items.
                if (TextUtils.isEmpty(responseString)) {
                    refreshLv.onRefreshComplete();
                } else {
                    // When baseId is 0, the old items are cleared first so the first page replaces
                    // them; otherwise the new page is appended.
                    if (baseId == 0 && edits.size() != 0) {
                        edits.clear();
                    }
                    List<HotEdit> datas = JSON.parseArray(responseString, HotEdit.class);
                    edits.addAll(datas);
                    adapter.updateData(edits);
                }
            }
        });
    }
}
