/*
 * Shows a pull-to-refresh list of hot destinations that HotAPI fetches page by page. baseId is the
 * paging cursor: 0 fetches the first page and replaces the list, while a pull-up sets it to the id
 * of the last loaded item and appends the next page. The destinations list feeds the adapter and
 * is also indexed by the click handler. Tapping a row opens ImmersiveWebViewActivity, either on
 * the item's ad URL when it is valid or on a URL built from the hot-destination endpoint and the
 * item id. onReload restarts from the first page.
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
import com.belvora.chemoo.ui.discover.hot.adapter.HotDestinationAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.HotDestination;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class HotDestinationActivity extends TitleActivity{
    /**
     * Paging cursor sent with each request: 0 for the first page, otherwise the id of the last
     * loaded destination.
     */
    private long baseId;
    private PullToRefreshListView refreshLv;
    public ListView listView;
    private HotDestinationAdapter adapter;
    private List<HotDestination> destinations = new ArrayList<>();

    @Override
    protected int getContentResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        refreshLv = findView(R.id.refresh_listView);
        // Lets the user keep scrolling the list while a refresh is running.
        refreshLv.setScrollingWhileRefreshingEnabled(true);

        listView = refreshLv.getRefreshableView();

        // With these arguments, image loading keeps running during a normal scroll and pauses only
        // during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        errorView.bindView(refreshLv);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setTitleText(R.string.hot_destination);
        setLeftIcon(R.drawable.titlebar_icon_back);

        adapter = new HotDestinationAdapter(this);
        // The adapter starts empty; rows appear once onSuccess hands it the list through setDatas.
        refreshLv.setAdapter(adapter);

        getDestinationData();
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
        // Resetting the cursor makes the reload fetch the first page, which replaces the current
        // items.
        baseId = 0;
        getDestinationData();
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            baseId = 0;
            getDestinationData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With nothing loaded there is no last id to page from, so the pull-up indicator is
            // closed after 300 ms and no request is sent.
            if (destinations == null || destinations.size() == 0) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300L);
            } else {

                //获取更多呀 ～
                baseId = destinations.get(destinations.size() - 1).getId();
                // For example, if the last loaded destination has id 57, baseId becomes 57 and the
                // request carries 57 as its cursor.
                getDestinationData();
            }
        }
    };

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count one leading row before the data, so tapping the first destination
            // gives position 1 and index 0.
            HotDestination edit = destinations.get(position - 1);
            // A valid ad URL is opened as it is. Otherwise the page URL is the endpoint plus "/"
            // plus the item id, so id 12 gives the endpoint followed by /12.
            if (URLUtil.isValidUrl(edit.getAdUrl())) {
                Intent i = new Intent(HotDestinationActivity.this, ImmersiveWebViewActivity.class);
                i.putExtra("title", "详情");
                i.putExtra("url", edit.getAdUrl());
                startActivity(i);
            } else {
                Intent i = new Intent(HotDestinationActivity.this, ImmersiveWebViewActivity.class);
                i.putExtra("title", "详情");
                //拼接地址
                i.putExtra("url", HotAPI.HotUrl.URL_HOT_DESTINATION.getUrl() + "/" + edit.getId());
                startActivity(i);

            }
        }
    };

    /**
     * 按 baseId 分页加载，baseId 为 0 时重新加载整个列表
     */
    private void getDestinationData() {
        HotAPI.getHotDestinations(HotDestinationActivity.this, baseId, new ResponseHandler() {
            @Override
            public void onStart() {
                // Each request hides the error view and shows the progress indicator before it
                // starts.
                errorView.hide();
                progress.show();
            }

            @Override
            public void onFinish() {
                // When the request finishes, an empty list brings up the error view. Progress and
                // the pull indicator are cleared in every case.
                if (destinations == null || destinations.size() == 0)
                    errorView.show();
                progress.dismiss();
                refreshLv.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // The message shown to the user is the response string passed to onFailure.
                T.showMsgS(HotDestinationActivity.this, responseString);
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body ends the refresh and leaves the current items as they are.
                if (TextUtils.isEmpty(responseString)) {
                    refreshLv.onRefreshComplete();
                } else {
                    // A first-page load (baseId 0) replaces the stored items; any other cursor
                    // appends the parsed page after them.
                    if (baseId == 0 && destinations.size() != 0) {
                        destinations.clear();
                    }
                    List<HotDestination> datas = JSON.parseArray(responseString, HotDestination.class);
                    destinations.addAll(datas);
                    adapter.setDatas(destinations);
                }
            }
        });
    }
}
