/*
 * Shows a paged list of nearby users, fetched by POST with the current coordinates, a gender value
 * and an age range. Coordinates come either from the fragment arguments, which also stop the
 * location service, or from the location listener, whose fix reaches logMsg and triggers
 * refreshData. Pull-down resets pageNum to 0 and empties nearbyDatas, pull-up advances pageNum,
 * and a failed request rolls it back. The filter dialog writes sex, minAge and maxAge and empties
 * the list on every change, and dismissing it refetches from page 0. Map-icon clicks go to a
 * ClickListener that the host must supply through setClickListener.
 */
package com.belvora.chemoo.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.NearbyCheyouAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CheyouBean;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener and item click listener, and as the PopListener whose
 * filter() opens the filter dialog.
 */
public class NearPeopleListFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, PopListener {

    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private ImageView iv_map;
    private RadioGroup sexGroup, ageGroup1, ageGroup2;
    private LocationService locationService;
    /**
     * A value of 0.0 here or in longitude counts as no fix yet, and refreshData then starts the
     * location service again.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private NearbyCheyouAdapter adapter;
    /**
     * Shared with the adapter: pages are appended here, and the list is cleared on pull-down and
     * by every filter change.
     */
    private List<CheyouBean> nearbyDatas = new ArrayList<>();
    /**
     * Sent as-is; an empty string is sent for an open end, e.g. the first age option sets both
     * empty and the last sets only maxAge empty.
     */
    private String minAge = "", maxAge = "";
    private Dialog dialog;

    /**
     * One of "ALL", "F" or "M", sent as the gender parameter.
     */
    private String sex = "ALL";
    /**
     * Zero-based page index sent as pageNumber: reset to 0 on pull-down, reload and dialog
     * dismiss, raised on pull-up, lowered again on failure.
     */
    private int pageNum = 0;

    /**
     * Passes only non-null results that are not server errors to logMsg, with city, district and
     * street joined into one address string.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null
                    && location.getLocType() != BDLocation.TypeServerError) {
                logMsg(location.getLocType(),
                        location.getLatitude(), location.getLongitude(),
                        location.getCity() + location.getDistrict() + location.getStreet());
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_nearbylist;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mRefreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
        iv_map = (ImageView) findView(R.id.iv_map);
        mListView = mRefreshListView.getRefreshableView();
        errorView.bindView(mRefreshListView);
        initListView();

        locationService = ((CheMaHeApp) getActivity()
                .getApplicationContext()).locationService;
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService
                .getDefaultLocationClientOption());
        locationService.start();
    }

    @Override
    protected void initData(Bundle bundle, Bundle savedInstanceState) {
        if (bundle != null) {
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            locationService.unregisterListener(mListener);
            locationService.stop();
            refreshData();
        }
    }

    private void initListView() {

        // Lets the list scroll while a refresh is running.
        mRefreshListView.setScrollingWhileRefreshingEnabled(true);

        adapter = new NearbyCheyouAdapter(activity, nearbyDatas);
        mListView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        mRefreshListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        iv_map.setOnClickListener(this);
    }

    @Override
    public void onReload() {
        super.onReload();
        pageNum = 0;
        refreshData();
    }

    /**
     * Sends one page request; after it is sent, the service is started again if no coordinates are
     * known yet, so its fix runs logMsg, which calls this method again.
     */
    private void refreshData() {
        RequestParams params = new RequestParams();
        params.put("pageNumber", pageNum);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("gender", sex);
        params.put("minAge", minAge);
        params.put("maxAge", maxAge);
        String url = "https://api.carclub.example/geo/position/nearby";
        CommonAPI.post(getActivity(), url, params, new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Hides any earlier empty or error state while the request runs.
                errorView.hide();
                progress.show();
            }

            @Override
            public void onFailure(String request, String msg) {
                T.showMsgL(getActivity(), msg);
                // Rolls back the increment from onPullUpToRefresh so the next pull-up asks for the
                // same page again.
                if (pageNum > 0) {
                    pageNum--;
                }
                mRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(String response) {
                List<CheyouBean> datas = JSON.parseArray(response, CheyouBean.class);
                // An empty page means no more results: after a toast, the mode drops to pull-down
                // only, so pull-up stops until onPullDownToRefresh restores BOTH.
                if (datas == null || datas.size() == 0) {
                    T.showMsgS(activity, "没有搜索到更多附近的人!");
                    mRefreshListView.onRefreshComplete();
                    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    nearbyDatas.addAll(datas);
                    adapter.notifyDataSetChanged();
                    mRefreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mRefreshListView.onRefreshComplete();
                progress.dismiss();

                // Shows the error view only when nothing is listed; with a network the reason
                // becomes a "no match" message with no image, otherwise the view keeps its current
                // content.
                if (nearbyDatas == null || nearbyDatas.size() == 0) {
                    if (NetworkUtil.checkNetwork(activity)) {
                        errorView.setReason("啊哦！没合你口味的人");
                        errorView.setImgVisibility(false);
                    }
                    errorView.show();
                }
            }
        });

        // Example: a first call with 0.0/0.0 still posts those zeros, then the fix makes logMsg
        // store real coordinates and send a second request.
        if (latitude == 0.0 || longitude == 0.0) {
            locationService = ((CheMaHeApp) getActivity()
                    .getApplicationContext()).locationService;
            locationService.registerListener(mListener);
            locationService.setLocationOption(locationService
                    .getDefaultLocationClientOption());
            locationService.start();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map:
                clickListener.clickMap();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Order matters: reset the page and clear and redraw the list first, then restore BOTH in
        // case an empty page set pull-down only, then fetch.
        pageNum = 0;
        nearbyDatas.clear();
        adapter.notifyDataSetChanged();
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNum++;
        refreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(activity, OthersInfoActivity.class);
        if (nearbyDatas.size() >= position) {
            intent.putExtra("userid", nearbyDatas.get(position - 1).getId());
            startActivity(intent);
        }
    }

    /**
     * Inflates the filter layout into a dialog with no title and a transparent background, then
     * binds the groups; initPopView must run before initPopListener, which uses them.
     */
    private void popFilter() {
        View popup = LayoutInflater.from(activity).inflate(R.layout.nearby_filter, null);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(popup);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();
        initPopView(popup);
        initPopListener();

    }

    private void initPopView(View popup) {
        sexGroup = (RadioGroup) popup.findViewById(R.id.sexGroup);
        ageGroup1 = (RadioGroup) popup.findViewById(R.id.ageGroup1);
        ageGroup2 = (RadioGroup) popup.findViewById(R.id.ageGroup2);

    }

    /**
     * Dismissing the dialog is the only step here that sends a request; the change handlers only
     * update fields and clear nearbyDatas, so the next response fills a cleared list.
     */
    private void initPopListener() {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                pageNum = 0;
                refreshData();
            }
        });
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.sexGroup_1:
                        sex = "ALL";
                        break;
                    case R.id.sexGroup_2:
                        sex = "F";
                        break;
                    case R.id.sexGroup_3:
                        sex = "M";
                        break;
                    default:
                        break;
                }
                // Clears the backing list without notifying the adapter; the redraw comes when the
                // response after dismissal arrives.
                nearbyDatas.clear();

            }
        });
        ageGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // The two age groups act as one group of six: a real check in one clears the
                // other, whose listener then gets -1, which fails this test and hits default, so
                // nothing bounces back.
                if (gainedSelectedValue(group, checkId)) {
                    ageGroup2.clearCheck();
                }
                switch (checkId) {
                    case R.id.ageGroup1_1:
                        minAge = "";
                        maxAge = "";
                        break;
                    case R.id.ageGroup1_2:
                        minAge = "0";
                        maxAge = "25";
                        break;
                    case R.id.ageGroup1_3:
                        minAge = "26";
                        maxAge = "35";
                        break;
                    default:
                        break;
                }
                nearbyDatas.clear();

            }
        });
        ageGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (gainedSelectedValue(group, checkId)) {
                    ageGroup1.clearCheck();
                }
                switch (checkId) {
                    case R.id.ageGroup2_1:
                        minAge = "36";
                        maxAge = "45";
                        break;
                    case R.id.ageGroup2_2:
                        minAge = "46";
                        maxAge = "55";
                        break;
                    case R.id.ageGroup2_3:
                        minAge = "56";
                        maxAge = "";
                        break;
                    default:
                        break;
                }
                nearbyDatas.clear();
            }
        });

        // The listeners are already set, so these checks also reset sex to "ALL" and both ages to
        // empty each time the dialog opens.
        int men = R.id.sexGroup_1;
        sexGroup.check(men);
        int age = R.id.ageGroup1_1;
        ageGroup1.check(age);
    }

    /**
     * Returns the checked state of the child whose id equals checkId, or false when no child
     * matches, as with the -1 sent by clearCheck; every child is cast to RadioButton.
     */
    private boolean gainedSelectedValue(RadioGroup radioGroup, int checkId) {
        for (int j = 0; j < radioGroup.getChildCount(); j++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(j);
            if (rb.getId() == checkId) {
                return rb.isChecked();
            }
        }
        return false;
    }

    /**
     * 在onDestroy中注销掉监听
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        locationService.unregisterListener(mListener);
        locationService.stop();
    }

    /**
     * 定位结果回调：定位成功时保存坐标并停止定位，然后刷新列表
     */
    public void logMsg(int errorCode, double latitudeTmp, double longitudeTmp,
                       String address) {
        // Only a network, satellite or offline fix is stored and stops location. Any other result
        // type still triggers a refresh with the old coordinates, and location keeps running.
        if (BDLocation.TypeNetWorkLocation == (errorCode)
                || BDLocation.TypeGpsLocation == (errorCode)
                || BDLocation.TypeOffLineLocation == (errorCode)) {
            latitude = latitudeTmp;
            longitude = longitudeTmp;

            locationService.unregisterListener(mListener);
            locationService.stop();
        }
        refreshData();
    }

    @Override
    public void filter() {
        popFilter();
    }

    /**
     * 地图按钮，跳转的回调
     */
    public interface ClickListener {
        void clickMap();
    }

    /**
     * Receives map-icon clicks; null until setClickListener is called.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
