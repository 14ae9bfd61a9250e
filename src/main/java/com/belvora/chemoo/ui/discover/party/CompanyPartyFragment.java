/*
 * Shows a paged list of company parties in a pull-to-refresh list. Each fetch goes through
 * getCompanyPartyData, which asks PartyAPI for page baseId, appends the parsed parties to the list
 * shared with the adapter and advances baseId. A pull-down or reload resets baseId to 0, so the
 * next response replaces the list instead of extending it. hasMoreData stops pull-up loads once a
 * page comes back empty or unparseable. Tapping a row opens the detail screen with that party and
 * its index, and a sign-up broadcast carrying the index bumps the matching party's participant
 * count in place.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.party.adapter.CompanyPartyAdapter;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.http.NetworkUtil;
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

public class CompanyPartyFragment extends BaseFragment {
    protected String TAG = PartyFragment.class.getSimpleName();

    private static final int REQUEST_CODE_PARTY_DETAIL = 110;
    private List<Party> partys;
    private PullToRefreshListView refreshListView;
    public ListView listView;
    private CompanyPartyAdapter adapter;
    /**
     * Page number sent with each request: 0 is the first page, and it rises by one after every
     * page that yields at least one party. After two loaded pages it is 2, and a pull-down sets it
     * back to 0.
     */
    private long baseId;

    /**
     * Gates pull-up loads; it is cleared by an empty body or an empty or unparseable page and set
     * again only by a pull-down.
     */
    private boolean hasMoreData = true;


    private long userId;
    private boolean flag;
    private int index;
    private long myId;

    public static final String KEY_EXTRA_COMPANY_PARTY_DETAIL = "CompanyPartyDetail";

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_company_party;
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        listView = refreshListView.getRefreshableView();
        //OnScrollListener为true时，当我们快速滑动的时候，图片就不会显示
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        errorView.bindView(refreshListView);
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {
        // Without arguments, userId stays 0 and flag stays false.
        if (arguments != null) {
            userId = arguments.getLong("userId");
            flag = arguments.getBoolean("FLAG");
        }
        // partys is the adapter's backing list; the response callbacks and the broadcast receiver
        // change it in place and then notify the adapter.
        partys = new ArrayList<>();
        adapter = new CompanyPartyAdapter(activity, partys);
        refreshListView.setAdapter(adapter);
        getCompanyPartyData();
        // Registered on the host activity here and unregistered from the same activity in
        // onDestroy.
        registerBoradcastReceiver();
    }


    /**
     * Runs one page request: the list is filled in onSuccess, while onFinish always ends the
     * refresh indicator and the dialog and shows the empty view when no party is held.
     */
    private void getCompanyPartyData() {
        PartyAPI.get(activity, baseId, PartyAPI.PartyType.COMPNY, new ResponseHandler() {

            @Override
            public void onStart() {
                errorView.hide();
                if (progress != null && !progress.isShowing()) {
                    progress.show();
                }
                super.onStart();
            }

            @Override
            public void onSuccess(String responseString) {
                // An empty body ends paging and leaves the list as it is.
                if (TextUtils.isEmpty(responseString)) {
                    hasMoreData = false;
                    refreshListView.onRefreshComplete();
                } else {

                    // First-page response after a refresh: the old rows are dropped so the new
                    // page replaces them rather than being appended after them.
                    if (baseId == 0 && partys.size() != 0) {
                        partys.clear();
                        adapter.notifyDataSetChanged();
                    }

                    List<Party> datas = null;
                    // A parse failure leaves datas null, which the next branch treats the same as
                    // an empty page.
                    try {
                        datas = JSON.parseArray(responseString, Party.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (datas != null && datas.size() > 0) {
                        partys.addAll(datas);
                        adapter.notifyDataSetChanged();
                        // Only a page that yields parties moves on to the next page number.
                        baseId++;
                    } else {
                        // An empty or unparseable page puts the footer into its no-more state and
                        // stops further pull-up loads until a pull-down resets hasMoreData.
                        setNoMoreLayout();
                        refreshListView.onRefreshComplete();
                        hasMoreData = false;
                    }
                }
            }

            @Override
            public void onFailure(final String responseString, final String exceptionString) {
                // A failure only logs and shows a toast; baseId and hasMoreData stay as they were,
                // so a later pull-up asks for the same page again.
                L.d(TAG, "onFailure::" + exceptionString);
                com.belvora.chemoo.util.T.showMsgS(activity, exceptionString);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshListView.onRefreshComplete();
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // With network available, the empty view becomes a no-party notice with its image
                // and action hidden; without network it is shown with whatever content it already
                // has.
                if (partys == null || partys.size() == 0) {
                    if (NetworkUtil.checkNetwork(activity)) {
                        errorView.setImg(R.drawable.no_moment);
                        errorView.setImgVisibility(false);
                        errorView.setReason(R.string.no_company_party);
                        errorView.setOperationVisibility(false);
                    }
                    errorView.show();
                }
            }
        });
    }

    private void setNoMoreLayout() {
        // Proxy for the bottom (pull-up) loading layout only: all three labels get the same
        // no-more text and the spinner drawable becomes an empty ColorDrawable, which
        // onPullDownToRefresh later restores.
        ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("没有更多");
        loadingLayoutProxy.setRefreshingLabel("没有更多");
        loadingLayoutProxy.setReleaseLabel("没有更多");
        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
    }

    @Override
    protected void setListener() {
        refreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemListener);
    }

    @Override
    protected void onViewClick(final View v) {

    }

    @Override
    public void onReload() {
        super.onReload();
        // Restarts from the first page; hasMoreData is left as it is.
        baseId = 0;
        getCompanyPartyData();
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position counts one row above the first party, so row 1 maps to partys index 0. The
            // same index goes into the extras so that a later sign-up broadcast can find this
            // party.
            index = position - 1;
            Intent intent = new Intent(activity, CompanyPartyDetailActivity.class);
            Bundle bundle = new Bundle();
            // The cast requires Party to be Serializable to go into the bundle.
            bundle.putSerializable(KEY_EXTRA_COMPANY_PARTY_DETAIL, (Serializable) partys.get(index));
            bundle.putInt("key_item_index", index);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PARTY_DETAIL);

        }
    };
    PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

            // A pull-down starts paging over: first page, paging enabled again, and the footer's
            // normal labels and rotating drawable put back in case setNoMoreLayout replaced them.
            baseId = 0;
            hasMoreData = true;

            ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
            loadingLayoutProxy.setPullLabel("向上拉动加载更多");
            loadingLayoutProxy.setRefreshingLabel("加载中");
            loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
            Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
            loadingLayoutProxy.setLoadingDrawable(drawable);
            getCompanyPartyData();
        }

        @Override
        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
            // With nothing loaded or no more pages, no request is made and the footer's refreshing
            // state is closed after 300 ms.
            if (partys.size() == 0 || !hasMoreData) {
                refreshListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.onRefreshComplete();
                    }
                }, 300);

            } else {
                getCompanyPartyData();
            }
        }
    };
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {

                    switch (action) {
                        case "com.belvora.chemahe.action.COMPANY_SIGN_COMPLETE":
                            // Index sent back from the detail screen, 0 if the extra is missing.
                            // With 5 parties, index 3 raises that party's count, say from 7 to 8,
                            // and marks it as joined; a negative index, one of 5 or more, or a
                            // null entry changes nothing, though the adapter is still notified.
                            int partyBaomIndex = intent.getIntExtra("key_item_index", 0);
                            if (partyBaomIndex >= 0 && partyBaomIndex < partys.size() && partys.get(partyBaomIndex) != null) {
                                int baomCount = partys.get(partyBaomIndex).getCurrentParticipantsCount();
                                partys.get(partyBaomIndex).setCurrentParticipantsCount(baomCount + 1);
                                partys.get(partyBaomIndex).setHasParticipant(true);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;

                    }
                }
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belvora.chemahe.action.COMPANY_SIGN_COMPLETE");
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initData and runs before super.onDestroy.
        activity.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
