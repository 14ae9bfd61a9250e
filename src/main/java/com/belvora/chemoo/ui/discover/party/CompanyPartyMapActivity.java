/*
 * Shows a party's location on a Baidu map. initData reads the province, city and address extras
 * and sets up a normal map with the compass, the overlook and rotate gestures, and the zoom and
 * scale controls turned off. On every onResume where city and address are both non-empty,
 * markLocation geocodes them and, on success, animates the map to the point at zoom 14 and adds a
 * marker there. MapView lifecycle calls are forwarded from onResume, onPause and onDestroy.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.nearby.NearbyMapFragment;
import com.belvora.chemoo.util.L;

public class CompanyPartyMapActivity extends TitleActivity {

    private MapView mapView;
    private BaiduMap baiduMap;// 关于地图的一切操作都是通过BaiduMap
    private NearbyMapFragment mapFragment;

    /**
     * Each is null when its extra is missing; province is not checked before marking.
     */
    private String partyLocationProvince;
    private String partyLocationCity;
    private String partyLocationAddress;

    @Override
    protected int getContentResId() {
        return R.layout.view_mapview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText("活动地点");
        mapView = (MapView) findView(R.id.mapView);
    }

    @Override
    protected void initData(final Intent intent, Bundle savedInstanceState) {
        partyLocationProvince = intent.getStringExtra("Location_Province");
        partyLocationCity = intent.getStringExtra("Location_City");
        partyLocationAddress = intent.getStringExtra("Location_Address");

        mapView.showScaleControl(false);
        mapView.showZoomControls(false);//不显示缩放控件
        mapView.removeViewAt(1);

        // 获取地图的操作类
        baiduMap = mapView.getMap();
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //设置地图样式
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 设置指南针 禁止俯视和旋转
        UiSettings ui = baiduMap.getUiSettings();
        ui.setCompassEnabled(false);
        ui.setOverlookingGesturesEnabled(false);
        ui.setRotateGesturesEnabled(false);


    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onViewClick(final View v) {

    }

    @Override
    public void onResume() {
        // The map is resumed before the geocode starts, and a new search and marker run on every
        // resume, so returning to the screen marks the place again.
        mapView.onResume();
        L.d("TTAG", "mMapView.onResume()");
        if (!TextUtils.isEmpty(partyLocationCity) && !TextUtils.isEmpty(partyLocationAddress)) {
            markLocation(partyLocationProvince, partyLocationCity, partyLocationAddress);
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        mapView.onPause();
        L.d("TTAG", "mMapView.onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mapView is cleared after being destroyed, and the check skips the call once it is null.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        L.d("TTAG", "baiduMap setMyLocationEnabled(false)  mapView.onDestroy()  mapView=null");
        super.onDestroy();

    }

    private void setMapStatus(LatLng latLng) {

        // Centres on the given point at zoom level 14; animateMapStatus moves the map there
        // gradually instead of jumping.
        MapStatus mapStatus = new MapStatus.Builder()
                .target(latLng)
                .zoom(14)
                .build();

        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(mapStatus);

        // 改变地图状态
        baiduMap.animateMapStatus(status);
    }


    public void markLocation(String province, String city, String address) {
        // A new GeoCoder is made per call and answers asynchronously through the listener; only
        // city and address go into the query, so province does not affect the result.
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // An unknown place gives no point: the map stays as it is, with no marker.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    setMapStatus(result.getLocation());
                    setOverLay(result.getLocation(), R.drawable.loc);
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            }
        });
        geoCoder.geocode(new GeoCodeOption().city(city).address(address));
    }

    /**
     * 设置覆盖物
     */
    private void setOverLay(LatLng latLng, int resource) {
        // The marker icon is an ImageView sized to wrap the drawable, which
        // BitmapDescriptorFactory.fromView turns into a bitmap.
        ImageView imgView = new ImageView(this);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //设置内容
        imgView.setImageResource(resource);

        // The marker uses this bitmap at the geocoded point with z-index 14 and cannot be dragged.
        BitmapDescriptor bmDesc = BitmapDescriptorFactory.fromView(imgView);

        //定义Marker坐标点
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)                //确定位置
                .icon(bmDesc)
                .zIndex(14)
                .draggable(false);               //是否可以拖拽

        //在地图上添加Marker，并显示
        baiduMap.addOverlay(markerOptions);
    }

}
