/*
 * Shows a paged list of hot guides from HotAPI in a pull-to-refresh list. Pulling down or
 * reloading resets baseId to 0, so the first page replaces the list; pulling up sets baseId to the
 * last guide's id, so the next page is appended. The refresh listener, the click listener and the
 * response handler all share the guides list, and the adapter gets that same list after each load.
 * Tapping a row opens ImmersiveWebViewActivity with the guide's ad URL or its detail page.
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
import com.belvora.chemoo.ui.discover.hot.adapter.HotGuideAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.HotGuide;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class HotGuideActivity extends TitleActivity {
    /**
     * Loaded guides in display order; the last one's id drives paging, and list positions map into
     * it with an offset of one.
     */
    private List<HotGuide> guides = new ArrayList<HotGuide>();
    private PullToRefreshListView refreshLv;
    public ListView listView;
    private HotGuideAdapter adapter;
    /**
     * Paging cursor: 0 requests the first page, otherwise it is the id of the last guide shown.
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
        // Image loading pauses only during flings (pauseOnScroll false, pauseOnFling true), so
        // slow scrolling still loads thumbnails.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, true));
        // onFinish shows this error view when no guides have loaded.
        errorView.bindView(refreshLv);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setTitleText(R.string.hot_guide);
        setLeftIcon(R.drawable.titlebar_icon_back);
        adapter = new HotGuideAdapter(this);
        refreshLv.setAdapter(adapter);
        getGuideData();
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
        // Resetting the cursor makes the reload replace the rows instead of appending to them.
        baseId = 0;
        getGuideData();
    }

    /**
     * 刷新监听
     */
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            baseId = 0;
            getGuideData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With nothing loaded there is no last id to page from, so the pull-up is simply
            // ended, 300 ms later rather than inside this callback.
            if (guides == null || guides.size() == 0) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            } else {
                // Example: if the last guide has id 120, the request asks for the page after 120.
                baseId = guides.get(guides.size() - 1).getId();
                getGuideData();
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
            // List position 0 is treated as a non-data row, so position 1 maps to guides.get(0).
            HotGuide guide = guides.get(position - 1);
            // 有效的广告链接直接加载
            if (URLUtil.isValidUrl(guide.getAdUrl())) {
                Intent intent = new Intent(HotGuideActivity.this,
                        ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("url", guide.getAdUrl());
                startActivity(intent);
            // 否则加载攻略详情页
            } else {
                Intent intent = new Intent(HotGuideActivity.this,
                        ImmersiveWebViewActivity.class);
                intent.putExtra("title", "详情");
                // Used when the ad URL is null, empty or has no recognised scheme; id 7 gives the
                // detail base URL plus "/7".
                intent.putExtra("url",
                        HotAPI.HotUrl.URL_HOT_GUIDE.getUrl() + "/" + guide.getId());
                startActivity(intent);
            }

        }
    };

    /**
     * 获取热门数据
     */
    private void getGuideData() {
        HotAPI.getHotGuides(this, baseId, new ResponseHandler() {

            @Override
            public void onStart() {
                errorView.hide();
                progress.show();
            }

            @Override
            public void onFinish() {
                // The error view appears only when the list is still empty; a failed load-more
                // keeps the existing rows.
                if (guides == null || guides.size() == 0) {
                    errorView.show();
                }
                progress.dismiss();
                refreshLv.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(HotGuideActivity.this, responseString);
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body leaves the list as it is, so even a first-page request does not
                // clear it.
                if (TextUtils.isEmpty(responseString)) {
                    refreshLv.onRefreshComplete();
                    return;
                }
                // Example: pulling down with 30 rows shown clears them before the fresh page is
                // added; with baseId above 0 nothing is cleared.
                if (baseId == 0 && guides.size() != 0) {
                    guides.clear();
                }
                // If a first-page request returns an empty JSON array, the list ends up empty and
                // onFinish shows the error view.
                List<HotGuide> datas = JSON.parseArray(responseString,
                        HotGuide.class);
                guides.addAll(datas);
                adapter.setDatas(guides);
            }
        });
    }
}
