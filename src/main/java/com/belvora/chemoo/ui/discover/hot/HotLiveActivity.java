/*
 * Lists hot live items from HotAPI in a pull-to-refresh list, loading pages by the id of the last
 * item held. A baseId of 0, set on first load, pull-down or reload, makes the response replace the
 * list; a pull-up sets baseId to the last item's id, and the response is appended. The lives list
 * is shared by the listeners and the response handler, and is handed whole to the adapter after
 * each load. A tap opens the item's detail page in ImmersiveWebViewActivity.
 */
package com.belvora.chemoo.ui.discover.hot;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.HotAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.discover.hot.adapter.HotLiveAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.HotLive;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class HotLiveActivity extends TitleActivity {
    /**
     * Every loaded item in order; the click handler and the paging cursor both read from it.
     */
    private List<HotLive> lives = new ArrayList<HotLive>();
    private PullToRefreshListView refreshLv;
    public ListView listView;
    private HotLiveAdapter adapter;
    /**
     * 0 means first page; any other value is the id of the last item already loaded.
     */
    private long baseId;

    @Override
    protected int getContentResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLv = findView(R.id.refresh_listView);
        // Keeps the list scrollable while a refresh is running.
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        errorView.bindView(refreshLv);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setTitleText(R.string.hot_live);
        setLeftIcon(R.drawable.titlebar_icon_back);
        adapter = new HotLiveAdapter(this);
        refreshLv.setAdapter(adapter);
        getLiveData();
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
        // Starting again from 0 makes the response replace the current rows.
        baseId = 0;
        getLiveData();
    }

    /**
     * 刷新监听
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            baseId = 0;
            getLiveData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // An empty list has no last id to page from, so the refresh is just ended after a 300
            // ms delay.
            if (lives == null || lives.size() == 0) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            } else {
                // Example: with 20 items whose last id is 55, baseId becomes 55 and the next page
                // follows it.
                baseId = lives.get(lives.size() - 1).getId();
                getLiveData();
            }
        }
    };

    /**
     * 列表项点击跳转
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Positions are offset by one from the data list, so tapping position 3 opens
            // lives.get(2).
            HotLive live = lives.get(position - 1);
            Intent intent = new Intent(HotLiveActivity.this,
                    ImmersiveWebViewActivity.class);
            intent.putExtra("title", "详情");
            // The detail address is the live base URL, then "/", then the item id.
            intent.putExtra("url", HotAPI.HotUrl.URL_HOT_LIVE
                    .getUrl() + "/" + live.getId());
            startActivity(intent);
        }
    };

    /**
     * 获取热门数据
     */
    private void getLiveData() {
        HotAPI.getHotLives(this, baseId, new ResponseHandler() {

            @Override
            public void onStart() {
                // Clears any earlier error before the progress indicator appears.
                errorView.hide();
                progress.show();
            }

            @Override
            public void onFinish() {
                // The error view is shown only if no items are held, so a failed page after
                // earlier successes keeps the rows visible.
                if (lives == null || lives.size() == 0) {
                    errorView.show();
                }
                progress.dismiss();
                refreshLv.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(HotLiveActivity.this, responseString);
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body changes nothing, not even on a first-page request.
                if (TextUtils.isEmpty(responseString)) {
                    refreshLv.onRefreshComplete();
                    return;
                }
                // Clearing happens only on a first-page result, just before the new rows are
                // added.
                if (baseId == 0 && lives.size() != 0) {
                    lives.clear();
                }
                List<HotLive> datas = JSON.parseArray(responseString,
                        HotLive.class);
                lives.addAll(datas);
                adapter.setDatas(lives);
            }
        });
    }
}
