/*
 * Group-finding screen: a keyword search opens QueryGroupListActivity, one row opens a condition
 * search, and another opens CarClubActivity for nearby clubs using the device's coordinates. The
 * coordinates come from the application's location service, started in initView with mListener
 * registered. logMsg stops it after the first network, satellite or offline fix, and onDestroy
 * stops it at the latest. Until such a fix arrives, latitude and longitude hold 0.0.
 */
package com.belvora.chemoo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.service.LocationService;
import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CarClubActivity;
import com.belvora.chemoo.activity.FindGroupCondition;
import com.belvora.chemoo.activity.QueryGroupListActivity;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.util.DialogUIUtils;

public class FindGroupFragment extends BaseFragment {

    private EditText et_search;
    private String keyword;
    private RelativeLayout rl_tj_search;
    private RelativeLayout rl_near_group;
    /**
     * Default 0.0; whatever is held when the nearby row is tapped is sent, whether a fix arrived
     * or not.
     */
    private double latitude;
    private double longitude;
    /**
     * Taken from the application object, so it is the same service instance FindFriendFragment
     * starts and stops.
     */
    private LocationService locationService;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_find_group;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_search = (EditText) findView(R.id.et_search);
        rl_tj_search = (RelativeLayout) findView(R.id.rl_tj_search);
        rl_near_group = (RelativeLayout) findView(R.id.rl_near_group);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action key runs search; false is returned so the editor still
                // handles the key itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
        // -----------location config ------------
        locationService = ((CheMaHeApp) getActivity().getApplicationContext()).locationService;
        //获取locationservice实例
        locationService.registerListener(mListener);
        //注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();// 定位SDK
    }

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result or a server error is skipped; logMsg then narrows the remaining types
            // down to real fixes.
            if (null != location && location.getLocType() != BDLocation.TypeServerError) {
                logMsg(location.getLocType(), location.getLatitude(), location.getLongitude(), location.getCity() + location.getDistrict() + location.getStreet());
            }
        }

    };

    @Override
    protected void initData(Bundle arguments, Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        rl_tj_search.setOnClickListener(this);
        rl_near_group.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // 条件搜索
            case R.id.rl_tj_search:
                intent.setClass(getActivity(), FindGroupCondition.class);
                startActivity(intent);
                break;
            // 附近找车友会
            case R.id.rl_near_group:
                // The nearby launch passes type 2 and the coordinates under the keys lat and lon,
                // unlike the latitude and longitude keys FindFriendFragment uses.
                intent.putExtra("type", 2);
                intent.putExtra("lat", latitude);
                intent.putExtra("lon", longitude);
                intent.setClass(getActivity(), CarClubActivity.class);
                startActivity(intent);
                break;
        }

    }

    private void search() {
        keyword = et_search.getText().toString().trim();
        // Trimmed input that is empty, including spaces only, shows a toast; otherwise
        // QueryGroupListActivity opens with type 1 and the keyword.
        if (TextUtils.isEmpty(keyword)) {
            DialogUIUtils.showToastCenter("搜索内容不能为空!");
        } else {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("keyword", keyword);
            intent.setClass(getActivity(), QueryGroupListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and stops here as well, covering the case where no usable fix arrived before
        // the fragment is destroyed.
        locationService.unregisterListener(mListener); //注销掉监听
        locationService.stop(); //停止定位服务
    }

    /**
     * 定位成功时记录经纬度并停止定位
     */
    public void logMsg(int type, double lat, double lon, String address) {
        // Only a network, satellite or offline fix is stored; the listener is removed after it, so
        // the position is taken once.
        if (BDLocation.TypeNetWorkLocation == type || BDLocation.TypeGpsLocation == type
                || BDLocation.TypeOffLineLocation == type) {
            latitude = lat;
            longitude = lon;
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
    }
}
