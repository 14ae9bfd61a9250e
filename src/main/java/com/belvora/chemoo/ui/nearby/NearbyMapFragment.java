/*
 * Shows nearby users as clustered avatar markers on a Baidu map and lets the user filter them and
 * open their profiles. Each location fix is posted to the server, and a successful post starts a
 * fetch of the users inside a square around the screen center. Closing the filter dialog fetches
 * again, and so does a pan that ends 1000 m or more from the last search point. Results go into
 * the ClusterManager, which is clustered only after every avatar load has finished, so
 * MyClusterItem can build marker images from the image loader caches. Map status events reach the
 * cluster manager through this fragment, and a marker tap opens either a list of a cluster's users
 * or a single user's profile.
 */
package com.belvora.chemoo.ui.nearby;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.NearbyAPI;
import com.belvora.chemoo.fragment.PopListener;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.nearby.clusterutil.clustering.ClusterItem;
import com.belvora.chemoo.ui.nearby.clusterutil.clustering.ClusterManager;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.NearbyPoi;
import com.belvora.chemoo.vo.UsersInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近地图界面 含有点聚合
 */
public class NearbyMapFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMapLoadedCallback,  PopListener{
	/**
	 * Intent extra key under which a cluster marker tap passes its list of NearbyPoi to
	 * ClusterUserActivity.
	 */
	public static final String KEY_EXTRA_POI_USER = "KEY_EXTRA_POI_USER";
	public static final String KEY_EXTRA_LIMIT_POINTS = "LimitPoints";
	private static final double MAP_MOVE_MIN_DISTANCE = 1000;
	
	/**
	 * Request code that onActivityResult matches to take back a user list and a page number.
	 */
	public static final int REQUEST_LIST = 1001;



	/** Dialog pop window **/
   private Dialog dialog;
  
  /** LocationCLient **/
  private LocationClient mLocationClient;
  /** 是否需要把地图移到定位点 **/
  private Boolean locateMe = true;
  /** 上次搜索的位置 */
  private LatLng lastUsedLocation;

  /** 当前用户 **/
  private UsersInfo user;

  /**
   * Sent as minAge and maxAge. The first age option sets both to empty, and the oldest option
   * leaves maxAge empty.
   */
  private String minAge = "";
  private String maxAge = "";
  /**
   * Sent as gender: "ALL", "F" or "M", set from the sex radio group.
   */
  private String sex = "ALL";
  
  /**
   * Users from the latest non-empty fetch or from the list screen's result. Its size is the count
   * the avatar loads must reach before clustering.
   */
  private List<NearbyPoi> nearbyDatas = new ArrayList<NearbyPoi>();

  /** 百度地图相关声明 **/
  private MapView mMapView;
  private BaiduMap mBaiduMap;
  private LatLng myLatLng = null;
  /**
   * Last descriptor built by MyClusterItem. bmErrDesc is the default-head marker, rendered once in
   * initData.
   */
  private BitmapDescriptor bmDesc = null;
  private BitmapDescriptor bmErrDesc = null;
  /**
   * Recomputed in meters by DistanceUtil when a map move ends at a new zoom; starts at 1000.
   */
  private double radius = 1000;

  /** 百度地图我的位置菜单图标 **/
  private ImageView centerIcon;
  private MyLocationConfiguration myLocConfig;
  
  
  /** 聚合 **/
  private ClusterManager<ClusterItem> mClusterManager;
  /**
   * One shared marker layout. MyClusterItem sets markerIconIv's image and then snapshots
   * markerView, so each snapshot must follow its own image change with no other change in between.
   */
  private View markerView;
  private ImageView markerIconIv;
  
  private double latitude;
  private double longitude;
  
  private ImageView iv_list;
  
  /** Views **/
  private RadioGroup sexGroup, ageGroup1, ageGroup2;
  private Button locationBtn;
  
  /**
   * Counts the finished avatar loads of the current batch, failed ones included; clustering runs
   * when it reaches nearbyDatas.size().
   */
  private int loadedImgCount;
  /**
   * Raised once per fetch. Load callbacks holding an older batch number return early.
   */
  private int loadBatch;
  
  /**
   * Static, so all instances share the page. It is reset to 0 on refresh, stepped back when a page
   * comes back empty, and taken from the list screen's result.
   */
  private static int pageNum = 0;
  
  /** 地图限制点**/
  private Point topPoint;
  private Point bottomPoint;
  private Point leftPoint;
  private Point rightPoint;
  private Point centerPoint;
  
  /** 地图限制点**/
  private LatLng latLngTop;
  private LatLng latLngBottom;
  private LatLng latLngLeft;
  private LatLng latLngRight;
  private LatLng latLngCenter;
  
  /** 地图边界 **/
  private double[] limitPoints = new double[4];
  
  private boolean shouldUseLocation;
  
  /**
   * Zoom at the last finished map move. It starts at 0, so the first finish always recomputes
   * radius.
   */
  private float zoom;
  private static final double NEARBY_RADIUS_DEFAULT = 1000.0;
  
  private ClickListener clickListener;

  private OnNearbyMapRightClickListener onNearbyMapRightClickListener;
  
  /**
   * Host callback for the list icon; it must be set through setClickListener before the icon is
   * tapped.
   */
  public interface ClickListener{
  	public void clickList();
  }

  public interface OnNearbyMapRightClickListener {
  	void onNearbyMapRightClick();
  }

	
  @Override
	protected int getLayoutResId() {
    return R.layout.fragment_nearbymap;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
    locationBtn = findView(R.id.map_refresh);
    mMapView = findView(R.id.map_mapView);
    iv_list = findView(R.id.iv_list); 
    // Detached 10x10 view, used only as the image source for the my-location descriptor in
    // initMyLoc.
    centerIcon = new ImageView(activity);
    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(10,10);
    centerIcon.setLayoutParams(params);
    
    /** 聚合icon **/
    markerView = LayoutInflater.from(activity).inflate(R.layout.map_cluster, null);
    // The count text is hidden, so markers built from this layout show only the avatar.
    View textView = markerView.findViewById(android.R.id.text1);
    textView.setVisibility(View.GONE);
    markerIconIv = (ImageView) markerView.findViewById(R.id.map_cluster_img);
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
    user = UserManager.getInstance().parseUserInfo(activity);
    markerIconIv.setImageResource(R.drawable.default_head);
    // Rendered while the default head is set, so bmErrDesc keeps the fallback image.
    bmErrDesc = BitmapDescriptorFactory.fromView(markerView);
    
    //限制点的初始化
    int distance = ScreenUtil.getScreenH(activity) - ScreenUtil.dp2px(activity, 98);
    // distance is the screen height less 98dp. The five points form a square with half-side
    // distance, centered at (W/2, distance), so left and right reach past the screen edges. For a
    // 1080x1920 screen where 98dp is 294 px, distance is 1626: top (540,0), bottom (540,3252),
    // left (-1086,1626), right (2166,1626), center (540,1626).
    topPoint = new Point(ScreenUtil.getScreenW(activity) / 2, 0);
    bottomPoint = new Point(ScreenUtil.getScreenW(activity) / 2, 2 * distance);
    leftPoint = new Point(-(distance - ScreenUtil.getScreenW(activity) / 2), distance);
    rightPoint = new Point(ScreenUtil.getScreenW(activity)+(distance - ScreenUtil.getScreenW(activity) / 2), distance);
    centerPoint = new Point(ScreenUtil.getScreenW(activity)/2, distance);
    
    /** 百度地图初始化**/
    mMapView.showScaleControl(false); // 设置比例尺是否显示
    mMapView.showZoomControls(false); // 设置缩放控件是否显示
    mMapView.removeViewAt(1);

    mBaiduMap = mMapView.getMap();
    //开启定位图层
    mBaiduMap.setMyLocationEnabled(true);
    //设置地图模式
    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    //设置为阻止地图手势，比如旋转或这倾斜
    UiSettings u = mBaiduMap.getUiSettings();
    // With no compass, tilt or rotation the map stays north-up and flat, so the projected points
    // give latitude and longitude bounds.
    u.setCompassEnabled(false);
    u.setOverlookingGesturesEnabled(false);
    u.setRotateGesturesEnabled(false);
    
    /*更新地图地图走势状态*/
    mClusterManager = new ClusterManager<ClusterItem>(activity, mBaiduMap);
		// The cluster manager is registered first, but the next call to
		// setOnMapStatusChangeListener replaces it with this fragment, which passes map status
		// changes on to the cluster manager.
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
    mBaiduMap.setOnMarkerClickListener(this);//Marker 点击事件
    // Only one status-change listener is kept, so this fragment forwards pans and zooms to the
    // cluster manager.
    mBaiduMap.setOnMapStatusChangeListener(this);

    //初始化定位
    initLocationClient();
    //初始化地图图标
    initMyLoc();
    mBaiduMap.setOnMapLoadedCallback(this);
	}

	/** 初始化定位  **/
  private void initLocationClient() {
    mLocationClient = new LocationClient(activity.getApplicationContext()); // 声明LocationClient类
    LocationClientOption option = new LocationClientOption();
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
    option.setOpenGps(true);
    option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
    mLocationClient.setLocOption(option);  // 设置定制化的定位参数
    mLocationClient.requestLocation();  // 开始发起定位请求
    mLocationClient.registerLocationListener(locListener);  // 注册监听函数
    // Once started, each fix reaches locListener, which posts the position and then fetches users.
    mLocationClient.start();  // 开始定位
  }

  /**
   * 百度地图图标设置
   */
  private void initMyLoc() {
    centerIcon.setImageResource(R.drawable.loc);
    // NORMAL mode with direction shown, drawing centerIcon as the my-location marker.
    myLocConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDescriptorFactory.fromView(centerIcon));
    mBaiduMap.setMyLocationConfigeration(myLocConfig);
  }
  
  @Override
  protected void setListener() {
  	locationBtn.setOnClickListener(this);
  	iv_list.setOnClickListener(this);
  }
	@Override
	protected void onViewClick(View v) {
		switch(v.getId()){
			case R.id.map_refresh:
				//重新定位
				locateMe = true;
        // Refresh: locateMe makes the next fix recenter the map, and with pageNum at 0 the fetch
        // that follows that fix starts from the first page.
        mBaiduMap.clear();
        if(!mLocationClient.isStarted()){
        	//如果client没有开启定位，开启
        	mLocationClient.start();
        }
        pageNum = 0;
        mLocationClient.requestLocation();
        break;
        
			case R.id.iv_list:
				clickListener.clickList();
				break;
		}
	}
	/**
	 * 获取限制点的位置点
	 */
	@Override
	public void onMapLoaded() {
		// The projection is null until the map can convert screen points; in that case nothing is
		// computed.
		if(mBaiduMap.getProjection() == null){
			return;
		}
		// Keeps the area's corners for the first load. getNearbyDatas projects the points again
		// itself, because the map may have moved since.
		latLngTop = mBaiduMap.getProjection().fromScreenLocation(topPoint);
		latLngBottom = mBaiduMap.getProjection().fromScreenLocation(bottomPoint);
		latLngLeft = mBaiduMap.getProjection().fromScreenLocation(leftPoint);
		latLngRight = mBaiduMap.getProjection().fromScreenLocation(rightPoint);
		latLngCenter = mBaiduMap.getProjection().fromScreenLocation(centerPoint);
		
	}

	/**
	 * 地图缩放到定点位置
	 * @param loc
	 */
	private void setMapStatus(LatLng loc) {
		// Animates to loc at zoom level 14.
		MapStatus mapStatus = new MapStatus.Builder()
				.target(loc)
				.zoom(14)
				.build();
		
		MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.animateMapStatus(status);
	}
	
	@Override
	public void filter() {
		// Reached through PopListener; it opens the filter dialog.
		popFilter();
	}
	
  /**
   * 筛选条件POP window
   */
  private void popFilter() {
    View view = LayoutInflater.from(activity).inflate(R.layout.nearby_filter, null);
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(view);
    // An empty ColorDrawable replaces the window's default background.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
    dialog.show();
    
    // Each opening inflates a fresh layout, so the radio groups are looked up and wired again
    // every time.
    initPopView(view);
    initPopListener();
  }

  private void initPopView(View view) {
    sexGroup = (RadioGroup) view.findViewById(R.id.sexGroup);
    ageGroup1 = (RadioGroup) view.findViewById(R.id.ageGroup1);
    ageGroup2 = (RadioGroup) view.findViewById(R.id.ageGroup2);
  }

  private void initPopListener() {
  	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// However the dialog is dismissed, a fetch runs with the sex and age values chosen
				// in it.
				getNearbyDatas();
			}
		});
  	
    sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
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
      }
    });
    
    ageGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int id) {
      	// The two age rows act as one choice, so checking a button in one row clears the other.
      	// clearCheck fires this listener with id -1, which gainedSelectedValue rejects and the
      	// switch ignores. The rows therefore don't clear each other in a loop, and the ages just
      	// set stay.
      	if (gainedSelectedValue(radioGroup,id)){
        	ageGroup2.clearCheck();
				}
        switch (id) {
        case R.id.ageGroup1_1:
          minAge = "";
          maxAge = "";
          break;
        case R.id.ageGroup1_2:
          // For example, picking ageGroup1_2 sends minAge "0" and maxAge "25".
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
      }
    });
    
    ageGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int id) {
      	if(gainedSelectedValue(radioGroup,id)){
        	ageGroup1.clearCheck();
      	}
      	 switch (id) {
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
      }
    });
    // These run after the listeners are attached, so each opening goes through them and puts sex
    // back to "ALL" with both age bounds empty.
    sexGroup.check(R.id.sexGroup_1);
    ageGroup1.check(R.id.ageGroup1_1);
  }
  
  /**
   * Returns whether the child with this id is checked. It returns false when no child has the id,
   * as with the -1 sent by clearCheck.
   */
  private boolean gainedSelectedValue(RadioGroup radioGroup, int id){
  	for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// Every child of the age rows is a RadioButton.
			RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
			if (radioButton.getId() == id) {
				return radioButton.isChecked();
			}
		}
  	return false;
  }
  

  /**
   * 实现定位监听
   */
  BDLocationListener locListener = new BDLocationListener() {
    @Override
    public void onReceiveLocation(BDLocation location) {
      // Skips empty fixes and any fix that arrives after onDestroy has set mMapView to null.
      if (location == null || mMapView == null)
        return;
      latitude = location.getLatitude();
      longitude = location.getLongitude();
      //转化坐标点
      myLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
      // The fix becomes the point from which onMapStatusChangeFinish measures the 1000 m pan.
      lastUsedLocation = myLatLng;
      
      //上传我的位置信息
      postMyPosition(latitude, longitude);

      // The heading is fixed at 100 rather than taken from the fix.
      MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
          .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
      //设置定位数据
      mBaiduMap.setMyLocationData(locData);
      
      // Only the first fix after start or refresh moves the map, so later fixes don't pull the
      // view away from the user's panning.
      if (locateMe) {
        locateMe = false;  // 只读取一次
        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
        //缩放到定点位置
        setMapStatus(loc);
      }
    }
  };

  @Override
  public void onResume() {
    // The MapView must be given the fragment's lifecycle calls.
    mMapView.onResume();
    L.d("TTAG", "mMapView.onResume()");
    super.onResume();
  }

  @Override
  public void onPause() {
    mMapView.onPause();
    L.d("TTAG", "mMapView.onPause()");
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // The location layer is turned off and the client stopped before the map view is destroyed.
    // Setting mMapView to null makes late fixes return early in locListener.
    mBaiduMap.setMyLocationEnabled(false);
    if (mLocationClient != null) {
      mLocationClient.stop();
    }
    mMapView.onDestroy();
    mMapView = null;
    L.d("TTAG", "mBaiduMap setMyLocationEnabled(false)  mMapView.onDestroy()  mMapView=null");
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  	// Only RESULT_OK with a non-null Intent is applied.
  	switch (resultCode) {
		case Activity.RESULT_OK:
			if(data == null){
				return;
			}
			switch (requestCode) {
			case REQUEST_LIST:
				// The list screen's users and page replace the current ones. Markers are rebuilt
				// from them and clustered at once, without waiting for avatar loads.
				nearbyDatas = (List<NearbyPoi>) data.getSerializableExtra("listdatas");
				pageNum = data.getIntExtra("pageNum", 0);
				L.d("TTAG", nearbyDatas.toString());
				
				mClusterManager.clearItems();
				for(NearbyPoi poi : nearbyDatas){
	        mClusterManager.addItem(new MyClusterItem(poi));
				}
				mClusterManager.cluster();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
  }
  
  /**
   * 上传我的位置信息  
   */
  private void postMyPosition(double latitude, double longitude) {
    // The progress dialog is shown during the post and closed when it finishes.
    NearbyAPI.postPosition(activity, latitude, longitude, new ResponseHandler() {
      @Override
      public void onSuccess(String responseString) {
      	getNearbyDatas();
      }

      @Override
      public void onFailure(String responseString, String exceptionString) {
      }

      @Override
      public void onStart() {
        if (!progress.isShowing()) {
          progress.show();
        }
      }

      @Override
      public void onFinish() {
        if (progress.isShowing()) {
          progress.dismiss();
        }
      }
    });
  }

  /**
   * 获取附近用户的坐标点
   */
  private void getNearbyDatas() {
  	// No fetch is made while the projection is null.
  	if(mBaiduMap.getProjection() == null){
  		return;
  	}
  	// Projects the points again for the current center and zoom, so the search area follows the
  	// map.
  	latLngTop = mBaiduMap.getProjection().fromScreenLocation(topPoint);
		latLngBottom = mBaiduMap.getProjection().fromScreenLocation(bottomPoint);
		latLngLeft = mBaiduMap.getProjection().fromScreenLocation(leftPoint);
		latLngRight = mBaiduMap.getProjection().fromScreenLocation(rightPoint);
		latLngCenter = mBaiduMap.getProjection().fromScreenLocation(centerPoint);
  	
  	limitPoints[0] = latLngTop.latitude;
  	limitPoints[1] = latLngBottom.latitude;
  	limitPoints[2] = latLngRight.longitude;
  	limitPoints[3] = latLngLeft.longitude;
  	
    RequestParams params = new RequestParams();
    // Area bounds: the top point's latitude is the maximum, the bottom's the minimum, the right
    // point's longitude the maximum and the left's the minimum.
    params.put("maxLatitude", latLngTop.latitude);
    params.put("minLatitude", latLngBottom.latitude);
    params.put("maxLongitude", latLngRight.longitude);
    params.put("minLongitude", latLngLeft.longitude);
    
    params.put("minAge", minAge);
    params.put("maxAge", maxAge);
    params.put("gender", sex);
    params.put("pageNumber", pageNum);
    
    CommonAPI.post(activity, "https://api.nearby-service.example/geo/position/range", params, new ResponseHandler() {
      @Override
      public void onSuccess(String responseString) {

      	// An empty response body changes nothing; it is only logged.
      	if(!TextUtils.isEmpty(responseString)){
        	List<NearbyPoi> datas = JSON.parseArray(responseString, NearbyPoi.class);
      		// With no users, a toast is shown, pageNum is stepped back by one but not below 0, and
      		// the old markers stay.
      		if(datas == null || datas.size() == 0){
      			T.showMsgS(activity, "没有搜索到更多附近的人!");
      			if(pageNum > 0){
      				pageNum -- ;
      			}
      			return;
      		}
      		nearbyDatas.clear();

          nearbyDatas.addAll(datas);
          
          mClusterManager.clearItems();
          mBaiduMap.clear();
          if(progress != null){
          	if(!progress.isShowing()){
          		progress.show();
          	}
          }
          // Example: a fetch with 3 users starts batch 5. Each of the 3 loads raises
          // loadedImgCount, whether it succeeds or fails, and the third closes the progress dialog
          // and runs cluster. A callback from batch 4 that arrives now returns at the batch check
          // and is not counted.
          final int batch = ++loadBatch;
          loadedImgCount = 0;
          for(NearbyPoi poi : nearbyDatas){
          	mClusterManager.addItem(new MyClusterItem(poi));
          	ImageLoader.getInstance().loadImage(poi.getAvatarFile(), new SimpleImageLoadingListener(){
          		
          		@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            		super.onLoadingFailed(imageUri, view, failReason);
            		// Failures are counted too, so an avatar that can't be loaded does not stop
            		// clustering.
            		if(batch != loadBatch) return;
            		loadedImgCount++;
            		// loadedImgCount is reset when a new batch starts, and loads from an earlier
            		// batch are not counted.
            		if(loadedImgCount == nearbyDatas.size()){
            			if(progress != null){
    	          			if(progress.isShowing()){
    	          				progress.dismiss();
    	          			}
    	          		}
                		// Clustering only after all loads lets getBitmapDescriptor find the
                		// avatars in the image caches.
                		mClusterManager.cluster();
            			loadedImgCount = 0;
            		}
							}
          		
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if(batch != loadBatch) return;
							loadedImgCount++;
							if(loadedImgCount == nearbyDatas.size()){
								if(progress != null){
		          			if(progress.isShowing()){
		          				progress.dismiss();
		          			}
		          		}
                		mClusterManager.cluster();               		
              		loadedImgCount = 0;
              	}
						}
          	});
          }
      	}

        L.d("msg", "response::" + responseString);
      }

      @Override
      public void onFailure(String responseString, String exceptionString) {
        // Shows the exception text as a long toast.
        T.showMsgL(getActivity(), exceptionString);
      }
    });
  }

  /**
   * 坐标点覆盖物
   */
  private void setOverLay() {
    // Removes all overlays and registers this fragment again as the marker click listener.
    mBaiduMap.clear();
    mBaiduMap.setOnMarkerClickListener(this);
  }

  @Override
  public boolean onMarkerClick(Marker marker) {
  	// A marker's extras carry a "flag" and a "data" entry. A marker without extras gets an error
  	// toast.
  	Bundle bundle = marker.getExtraInfo();
  	if(bundle == null){
  		T.showMsgS(activity, "无法获取用户信息");
  		return true;
  	}
  	// When flag is true the marker is a cluster and "data" is a list of MyClusterItem, unwrapped
  	// here to NearbyPoi. A missing or empty list passes on an empty list.
  	if(bundle.getBoolean("flag", false)){
  		Intent intentuser = new Intent(activity, ClusterUserActivity.class);
  		List<MyClusterItem> list = (List<MyClusterItem>) bundle.getSerializable("data");
  		List<NearbyPoi> pois = new ArrayList<NearbyPoi>();
  		if(null != list && list.size() > 0){
  			for(MyClusterItem item : list){
  				pois.add((NearbyPoi) item.getData());
  			}
  		}
  		intentuser.putExtra(KEY_EXTRA_POI_USER, (Serializable)pois);
			startActivity(intentuser);
			
  	}else{
  		// Otherwise "data" is a single NearbyPoi, whose id opens that user's profile.
  		NearbyPoi near = (NearbyPoi) bundle.getSerializable("data");
      if (near != null) {
        Intent intentuser = new Intent(activity, OthersInfoActivity.class);
        intentuser.putExtra("userid", near.getId());
        startActivity(intentuser);
      } else {
        T.showMsgS(activity, "无法获取用户信息");
      }
  	}
  	
    // Returning true consumes the tap.
    return true;
  }

  @Override
  public void onMapStatusChangeStart(MapStatus mapStatus) {
    mClusterManager.onMapStatusChangeStart(mapStatus);
  }
  @Override
  public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    mClusterManager.onMapStatusChangeStart(mapStatus, i);
  }
  @Override
  public void onMapStatusChange(MapStatus mapStatus) {
    mClusterManager.onMapStatusChange(mapStatus);
  }

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// The cluster manager handles the finish first; the fragment then decides whether to fetch
		// again.
		mClusterManager.onMapStatusChangeFinish(mapStatus);
		if(mapStatus != null && mapStatus.target != null){
			// Radius is recomputed only when the zoom has changed: the meters between the new
			// target and the map point at screen (0, W/2). It falls back to 1000 when there is no
			// projection.
			if(zoom != mapStatus.zoom){
				if(mBaiduMap.getProjection() != null){
					Point point = new Point(0, ScreenUtil.getScreenW(activity)/2);
					LatLng latLng_Center = mBaiduMap.getProjection().fromScreenLocation(point);
					radius =DistanceUtil.getDistance(mapStatus.target, latLng_Center);
				}else{
					radius = NEARBY_RADIUS_DEFAULT;
				}
			}
			L.d("TTTTAG", "Radius::"+radius);
			// Example: after a search at A, a pan that ends 800 m away fetches nothing. A pan that
			// ends 1200 m away fetches, and its target becomes the new point to measure from.
			double lastDistance = DistanceUtil.getDistance(mapStatus.target, lastUsedLocation);
			L.d("TTTTAG", "lastDistance::"+lastDistance);
			if(lastUsedLocation == null || lastDistance >= 1000){
				getNearbyDatas();
				lastUsedLocation = mapStatus.target;
			}
			zoom = mapStatus.zoom;
		}
	}
	
	/**
	 * Wraps a NearbyPoi for the cluster manager. Its position comes from the poi's coordinates,
	 * getData returns the poi that onMarkerClick reads back, and its icon comes from the avatar.
	 */
	public class MyClusterItem implements ClusterItem{
  	private NearbyPoi nearbyPoi;
  	
  	public MyClusterItem(NearbyPoi nearbyPoi) {
			super();
			this.nearbyPoi = nearbyPoi;
		}
  	
		@Override
		public Serializable getData() {
			return nearbyPoi;
		}

		@Override
		public LatLng getPosition() {
      return new LatLng(nearbyPoi.getLatitude(),nearbyPoi.getLongitude());
		}

		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			// Image order: no URL gives the default head; otherwise the memory cache is tried,
			// then the disk cache file is decoded, and the default head is used last. An avatar
			// that is only on disk is decoded from its file.
			String imageUrl = nearbyPoi.getAvatarFile();
			if(TextUtils.isEmpty(imageUrl)){
       markerIconIv.setImageResource(R.drawable.default_head);
		    bmDesc = BitmapDescriptorFactory.fromView(markerView);
       return bmDesc;
			}else{
				MemoryCache memoryCache= ImageLoader.getInstance().getMemoryCache();
				Bitmap bitmap = null;
				/** 先从MemeryCache中取 **/
				if(memoryCache != null){
					bitmap = memoryCache.get(imageUrl);
					if(null != bitmap){
						markerIconIv.setImageBitmap(bitmap);
					}
				}
				/** 再从DiskCache中取 **/
				if(bitmap == null){
					DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
					File file = diskCache.get(imageUrl);
					if(file != null && file.exists()){
						markerIconIv.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
					}else{
						markerIconIv.setImageResource(R.drawable.default_head);
					}
				}
				// The snapshot is taken after the image is set and is also stored in the
				// fragment's bmDesc field.
				bmDesc = BitmapDescriptorFactory.fromView(markerView);
        if(bmDesc != null){
        	return bmDesc;
        }
			}
			return bmDesc;
		}
		
	}
	
	/**
	 * Must be called before the list icon is tapped, since onViewClick calls clickList on this
	 * listener.
	 */
	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

}
