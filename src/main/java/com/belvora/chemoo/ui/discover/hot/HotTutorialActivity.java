/*
 * Lists hot tutorials from HotAPI in a pull-to-refresh list paged by the last tutorial's id.
 * baseId is 0 on first load, pull-down and reload, so that response replaces the list; a pull-up
 * sets baseId to the last tutorial's id, so the response is appended. The tutorials list is shared
 * by the refresh and click listeners and by the response handler, and the adapter receives it
 * after every load. Tapping a row opens that tutorial's detail page in ImmersiveWebViewActivity.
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
import com.belvora.chemoo.ui.discover.hot.adapter.HotTutorialAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.HotTutorial;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class HotTutorialActivity extends TitleActivity {
    /**
     * Loaded tutorials in display order; the last entry's id is the cursor for the next page.
     */
    private List<HotTutorial> tutorials = new ArrayList<HotTutorial>();
    private PullToRefreshListView refreshLv;
    public ListView listView;
    private HotTutorialAdapter adapter;
    /**
     * Zero asks HotAPI for the first page; otherwise it holds the id of the last tutorial loaded.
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
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Pauses image loading only while the list is flung, not during a normal scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        // The error view bound here is shown by onFinish when the list holds no tutorials.
        errorView.bindView(refreshLv);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setTitleText(R.string.hot_tutorial);
        setLeftIcon(R.drawable.titlebar_icon_back);
        adapter = new HotTutorialAdapter(this);
        refreshLv.setAdapter(adapter);
        getTutorialData();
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
        // A zero cursor makes the next response replace the list instead of extending it.
        baseId = 0;
        getTutorialData();
    }

    /**
     * 刷新监听
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            baseId = 0;
            getTutorialData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // No tutorials means no id to page from, so the pull-up is closed 300 ms later without
            // a request.
            if (tutorials == null || tutorials.size() == 0) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            } else {
                // Example: if the last tutorial's id is 88, the request asks for tutorials after
                // 88.
                baseId = tutorials.get(tutorials.size() - 1).getId();
                getTutorialData();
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
            // The first list position is not a data row, so position n reads tutorials.get(n - 1).
            HotTutorial tutorial = tutorials.get(position - 1);
            Intent intent = new Intent(HotTutorialActivity.this,
                    ImmersiveWebViewActivity.class);
            intent.putExtra("title", "详情");
            // Detail address: the tutorial base URL, "/" and the id, e.g. id 12 gives base plus
            // "/12".
            intent.putExtra("url",
                    HotAPI.HotUrl.URL_HOT_TUTORIAL.getUrl() + "/" + tutorial.getId());
            startActivity(intent);
        }
    };

    /**
     * 获取热门数据
     */
    private void getTutorialData() {
        HotAPI.getHotTutorials(this, baseId, new ResponseHandler() {

            @Override
            public void onStart() {
                errorView.hide();
                progress.show();
            }

            @Override
            public void onFinish() {
                // The error view appears only while the list is empty, so an error during
                // load-more leaves the rows on screen.
                if (tutorials == null || tutorials.size() == 0) {
                    errorView.show();
                }
                progress.dismiss();
                refreshLv.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                // Failures only show the response text as a toast; the loaded tutorials are kept.
                T.showMsgS(HotTutorialActivity.this, responseString);
            }

            @Override
            public void onSuccess(String responseString) {
                // With an empty body the method returns before any clearing, so the current rows
                // stay.
                if (TextUtils.isEmpty(responseString)) {
                    refreshLv.onRefreshComplete();
                    return;
                }
                // Only a first-page result clears the old rows; later pages are appended after
                // them.
                if (baseId == 0 && tutorials.size() != 0) {
                    tutorials.clear();
                }
                // fastjson turns the JSON array into HotTutorial objects, and they are appended in
                // server order.
                List<HotTutorial> datas = JSON.parseArray(responseString,
                        HotTutorial.class);
                tutorials.addAll(datas);
                adapter.setDatas(tutorials);
            }
        });
    }
}
