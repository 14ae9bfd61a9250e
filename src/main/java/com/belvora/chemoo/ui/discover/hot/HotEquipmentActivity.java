/*
 * Shows a pageable list of hot equipment, where each row opens that item's detail page in a web
 * view. getEquipmentData is the single loader: it sends baseId with the request, and its onSuccess
 * either replaces or extends the equipments list before handing the whole list to the adapter.
 * Initial load, reload and pull-down set baseId to 0 first. Pull-up sets it to the id of the last
 * loaded item. The error view is hidden when each request starts and shown after it ends only if
 * no items have been loaded.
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
import com.belvora.chemoo.ui.discover.hot.adapter.HotEquipmentAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.HotEquipment;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @className：HotEquipmentActivity.java
 */
public class HotEquipmentActivity extends TitleActivity {

    /**
     * Accumulated rows across all pages, in server order; the adapter and the click handler both
     * index into this same list.
     */
    private List<HotEquipment> equipments = new ArrayList<>();
    private HotEquipmentAdapter adapter;

    private PullToRefreshListView refreshLv;
    public ListView listView;

    /**
     * Paging anchor for the next request: 0 means first page, so onSuccess replaces the list;
     * otherwise it holds the id of the last item already shown.
     */
    private long baseId;

    @Override
    protected int getContentResId() {
        return R.layout.refresh_listview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLv = (PullToRefreshListView) findView(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Image loads pause during a fling but not during ordinary touch scrolling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        errorView.bindView(refreshLv);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        setTitleText(R.string.hot_equipment);
        setLeftIcon(R.drawable.titlebar_icon_back);

        adapter = new HotEquipmentAdapter(this);
        refreshLv.setAdapter(adapter);

        getEquipmentData();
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
        // A reload starts again from the first page so that the next success replaces rather than
        // appends.
        baseId = 0;
        getEquipmentData();
    }

    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            baseId = 0;
            getEquipmentData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With nothing loaded there is no last id to page from, so no request is made and the
            // pull indicator is closed 300 ms later instead.
            if (equipments == null || equipments.size() == 0) {
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
                return;
            }
            // For example, if the list holds items with ids 12, 9 and 5, the next request carries
            // 5.
            baseId = equipments.get(equipments.size() - 1).getId();
            getEquipmentData();
        }
    };

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is shifted down by one, which assumes one row sits above the
            // first data row in the list.
            HotEquipment equipment = equipments.get(position - 1);
            Intent intent = new Intent(HotEquipmentActivity.this, ImmersiveWebViewActivity.class);
            intent.putExtra("title", "详情");
            intent.putExtra("url", HotAPI.HotUrl.URL_HOT_EQUIPMENT.getUrl() + "/" + equipment.getId());
            startActivity(intent);
        }
    };

    private void getEquipmentData() {
        HotAPI.getHotEquipments(this, baseId, new ResponseHandler() {
            @Override
            public void onStart() {
                errorView.hide();
                progress.show();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure alike, so an empty result on the first page leaves
                // the error view showing.
                if (equipments == null || equipments.size() == 0) {
                    errorView.show();
                }
                progress.dismiss();
                refreshLv.onRefreshComplete();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgS(HotEquipmentActivity.this, responseString);
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body adds nothing and keeps the current rows.
                if (TextUtils.isEmpty(responseString)) {
                    refreshLv.onRefreshComplete();
                } else {
                    // Clearing only when baseId is 0 turns a first-page load into a replace and
                    // every other load into an append.
                    if (baseId == 0 && equipments.size() != 0) {
                        equipments.clear();
                    }
                    List<HotEquipment> datas = JSON.parseArray(responseString, HotEquipment.class);
                    equipments.addAll(datas);
                    // The adapter receives the whole accumulated list, not just the page that just
                    // arrived.
                    adapter.setDatas(equipments);
                }
            }
        });
    }
}
