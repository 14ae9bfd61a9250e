/*
 * Shows a paged list of activities in a pull-to-refresh list and opens the detail screen for a
 * tapped row. initView builds the list and wires the refresh and click listeners, then initData
 * creates the shared list and adapter and loads the first page. Pull-down resets the page counter
 * and pull-up advances it; both go through refreshData, whose handler parses the JSON array in
 * setData and appends it to the list. The page counter is shared state: failures roll it back, and
 * setData uses it to tell a first page, which replaces the rows, from a later one, which appends.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.HuoDongDetailActivity;
import com.belvora.chemoo.adapter.NewHdAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabActivityFragment extends BaseLazyFragment {


    public ListView listView;

    private PullToRefreshListView refreshLv;
    String url;
    String infoid;
    /**
     * Zero-based page number sent as pageNumber; pull-down sets it to 0, pull-up adds one, and a
     * failed request takes that step back.
     */
    private int page = 0;

    private int type;

    public static final String KEY_EXTRA_COMPANY_PARTY_DETAIL = "CompanyPartyDetail";

    /**
     * The adapter's backing list; rows are added and cleared in place and then announced with
     * notifyDataSetChanged. It is created in initData, so the click and refresh handlers depend on
     * initData having run.
     */
    private List<Party> list;
    private NewHdAdapter adapter;

    @Override
    public View initView() {

        View view = View.inflate(getActivity(), R.layout.refresh_listview, null);

        refreshLv = (PullToRefreshListView) view
                .findViewById(R.id.refresh_listView);
        refreshLv.setScrollingWhileRefreshingEnabled(true);
        listView = refreshLv.getRefreshableView();
        // Image loading keeps running during touch scrolling and pauses only while the list is
        // flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        refreshLv.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);
        return view;
    }

    @Override
    public void initData() {
        list = new ArrayList<Party>();
        adapter = new NewHdAdapter(getActivity(), list);
        refreshLv.setAdapter(adapter);
        requestData();
    }


    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {
            // Row positions are one ahead of list indexes, so position 1 opens list.get(0).
            int index = position - 1;
            Intent intent = new Intent(getActivity(),
                    HuoDongDetailActivity.class);
            Bundle b = new Bundle();
            // The Party is passed to the detail screen under KEY_EXTRA_COMPANY_PARTY_DETAIL, with
            // its index under "key_item_index".
            b.putSerializable(KEY_EXTRA_COMPANY_PARTY_DETAIL,
                    (Serializable) list.get(index));
            b.putInt("key_item_index", index);
            intent.putExtras(b);
            startActivity(intent);

        }
    };
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            page = 0;
            // Restores the footer's normal labels and rotating drawable, because an earlier empty
            // page may have switched them to the no-more state.
            ILoadingLayout proxy = refreshLv
                    .getLoadingLayoutProxy(false, true);
            proxy.setPullLabel("向上拉动加载更多");
            proxy.setRefreshingLabel("加载中");
            proxy.setReleaseLabel("松开可以加载更多");
            Drawable rawable = getResources().getDrawable(
                    R.drawable.pull_refresh_default_ptr_rotate);
            proxy.setLoadingDrawable(rawable);
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            page++;
            // With no rows there is nothing to page, so no request is sent and the footer is
            // closed after 300 ms.
            if (list == null || list.size() == 0) {
                refreshLv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLv.onRefreshComplete();
                    }
                }, 300);
            } else {
                refreshData();
            }
        }
    };

    private void requestData() {
        refreshData();
    }


    private void refreshData() {
        // The page number is appended to the query; after two pull-ups it requests pageNumber=2.
        String value = "http://api.carclub.example/activity?pageNumber="+page;
        CommonAPI.get(getActivity(), value, new ResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                progress.show();
            }

            @Override
            public void onFailure(String content, String code) {
                T.showMsgL(getActivity(), code);
                // Undoes the pull-up increment: if a pull-up from page 2 to page 3 fails, page
                // returns to 2, so the next pull-up asks for page 3 again.
                if (page > 0) {
                    page--;
                }
            }

            @Override
            public void onSuccess(String responseString) {

                setData(responseString);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull state after both success and failure, and hides the progress shown
                // in onStart.
                refreshLv.onRefreshComplete();
                progress.dismiss();
            }
        });
    }


    private void setData(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            refreshLv.onRefreshComplete();
        } else {
            // A first-page response replaces the current rows rather than appending to them.
            if (page == 0 && list.size() != 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            // The response must be a JSON array of Party objects.
            List<Party> datas = JSON.parseArray(responseString,Party.class);
            if (datas != null && datas.size() > 0) {
                list.addAll(datas);
                adapter.notifyDataSetChanged();
            } else {
                // An empty or unparsable page switches the footer to the no-more labels until the
                // next pull-down restores them.
                setNoMoreLayout();
                refreshLv.onRefreshComplete();
            }
        }
    }

    private void setNoMoreLayout() {
        ILoadingLayout proxy = refreshLv
                .getLoadingLayoutProxy(false, true);
        proxy.setPullLabel("没有更多");
        proxy.setRefreshingLabel("没有更多");
        proxy.setReleaseLabel("没有更多");
        proxy.setLoadingDrawable(new ColorDrawable());
    }
}
