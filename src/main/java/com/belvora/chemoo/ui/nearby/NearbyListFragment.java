/*
 * Lists nearby people page by page from a location search service, filtered by gender and age
 * band, with pull-down to reload and pull-up for the next page. Coordinates come from the fragment
 * arguments or from the app's shared location service. That service's listener passes each fix to
 * logMsg, which resets paging and calls refreshData. refreshData posts pageNum, the coordinates
 * and the filters, and appends each returned page to nearbyDatas, which the list adapter was built
 * with. The filter dialog's radio groups rewrite sex, minAge and maxAge and empty the list, and
 * dismissing the dialog reloads from page 0.
 */
package com.belvora.chemoo.ui.nearby;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.belvora.chemoo.ui.base.TitleFragment;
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
 * 功能：附近列表界面
 */
public class NearbyListFragment extends TitleFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener{
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private NearbyCheyouAdapter adapter;
	private Dialog dialog;
	private LocationService locationService;
	/**
	 * A value of 0 means no fix yet. refreshData restarts location while either coordinate is 0.
	 */
	private double latitude = 0;
	private double longitude = 0;
	/**
	 * Handed to the adapter in initListView. It is only cleared or appended to, never reassigned.
	 */
	private List<CheyouBean> nearbyDatas = new ArrayList<CheyouBean>();
	private RadioGroup sexGroup, ageGroup1, ageGroup2;
	/**
	 * An empty string means no bound on that side. Only the age radio groups change these values.
	 */
	private String minAge = "", maxAge = "";
	/**
	 * One of ALL, F or M, sent as the gender parameter.
	 */
	private String sex = "ALL";
	/**
	 * Zero-based page sent as pageNumber. Pull-up increments it, and a failed request steps it
	 * back.
	 */
	private int pageNum = 0;// 初始的页面
	
	private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Server-error fixes are dropped. Every other fix reaches logMsg, including fix types
			// that carry no usable coordinates.
			if (null != location && location.getLocType() != BDLocation.TypeServerError) {
				StringBuffer sb = new StringBuffer(256);
				sb.append(location.getCity());
				sb.append(location.getDistrict());
				sb.append(location.getStreet());
				logMsg(location.getLocType(), location.getLatitude(),
						location.getLongitude(), sb.toString());
			}
		}
	};

	@Override
	protected int getContentResId() {
		return R.layout.fragment_nearbylist;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.filter);
		setTitleText("附近的人");
		setRigthIcon(R.drawable.nearby_map);
		mRefreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
		mListView = mRefreshListView.getRefreshableView();
		errorView.bindView(mRefreshListView);
		initListView();
		
		// The location service belongs to the application object. This fragment registers its
		// listener and starts the service here, and onDestroy unregisters it and stops it.
		locationService = ((CheMaHeApp) getActivity().getApplicationContext()).locationService;
		locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		// With arguments, the first request uses the passed coordinates at once. Without them, the
		// first request waits for logMsg. Either way, a fix from the service started in initView
		// still reaches logMsg.
		if(arguments != null){
			// A missing key reads as 0, which refreshData treats as having no coordinates.
			latitude = arguments.getDouble("latitude");
			longitude = arguments.getDouble("longitude");
			refreshData();
		}
	}

	private void initListView() {
		mRefreshListView.setScrollingWhileRefreshingEnabled(true);
		adapter = new NearbyCheyouAdapter(activity, nearbyDatas);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		mRefreshListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onReload() {
		super.onReload();
		// A reload always starts from the first page.
		pageNum = 0;
		refreshData();
	}

	private void refreshData() {
		// Parameters are captured when this method runs, so a filter change made later affects
		// only the next call.
		RequestParams params = new RequestParams();
		params.put("pageNumber", pageNum);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("gender", sex);
		params.put("minAge", minAge);
		params.put("maxAge", maxAge);
		CommonAPI.post(getActivity(), "https://api.nearby-service.example/geo/position/nearby", params,
				new ResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						errorView.hide();
						progress.show();
					}

					@Override
					public void onFailure(String responseString,
							String exceptionString) {
						T.showMsgL(getActivity(), exceptionString);
						// Steps the counter back so the next pull-up asks for the same page again.
						// Page 0 stays at 0.
						if (pageNum > 0) {
							pageNum -= 1;
						}
						mRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(String responseString) {
						List<CheyouBean> datas = JSON.parseArray(
								responseString, CheyouBean.class);
						// A missing or empty page ends paging by switching to pull-down only.
						// onPullDownToRefresh restores BOTH.
						if (datas == null || datas.size() == 0) {
							T.showMsgS(activity, "没有搜索到更多附近的人!");
							mRefreshListView.onRefreshComplete();
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
							return;
						}
						// Pages are appended, so page n lands after whatever pages are already in
						// the list.
						nearbyDatas.addAll(datas);
						adapter.notifyDataSetChanged();
						mRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mRefreshListView.onRefreshComplete();
						progress.dismiss();
						// The error view appears only while the list is still empty. With a
						// network it shows the no-match text without an image. Without one, it
						// keeps its existing reason.
						if (nearbyDatas == null || nearbyDatas.size() == 0) {
							if (NetworkUtil.checkNetwork(activity)) {
								errorView.setReason("啊哦！没合你口味的人");
								errorView.setImgVisibility(false);
							}
							errorView.show();
						}
					}

				});
		// Either coordinate at 0 counts as no fix, so the listener is registered and the service
		// started again. Its next fix reaches logMsg, which calls refreshData once more.
		if (latitude == 0 || longitude == 0) {
			// 获取定位信息
			locationService = ((CheMaHeApp) getActivity().getApplicationContext()).locationService;
			locationService.registerListener(mListener);
			locationService
					.setLocationOption(locationService
							.getDefaultLocationClientOption());
			locationService.start();
		}
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void onLeftClick(View leftTv) {
		popFilter();
	}

	@Override
	protected void onRightClick(View rigthTv) {
		// The map icon does something only when the host activity implements
		// OnNearbyListRightClickListener. Otherwise the tap is ignored.
		if(activity instanceof OnNearbyListRightClickListener){
			((OnNearbyListRightClickListener)activity).onNearbyListRightClick();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 0;
		// Clearing before asking for page 0 makes the reload replace the list rather than extend
		// it. Setting BOTH restores pull-up after an empty page turned it off.
		nearbyDatas.clear();
		adapter.notifyDataSetChanged();
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum += 1;
		refreshData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, OthersInfoActivity.class);
		// Positions are shifted by one before indexing: position 1 reads item 0, and position n
		// reads item n-1 while n is at most the list size.
		if(nearbyDatas.size()>=position){
			intent.putExtra("userid", nearbyDatas.get(position - 1).getId());
			startActivity(intent);
		}
	}

	/*
	 * 弹出筛选框
	 */
	private void popFilter() {
		View view = LayoutInflater.from(activity).inflate(R.layout.nearby_filter, null);
		// Each tap builds a new dialog and view. Its listeners are attached in initPopListener
		// after it is shown.
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		dialog.show();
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
				// Closing the filter always reloads with the current sex and age values, starting
				// from the first page.
				pageNum = 0;
				refreshData();
			}
		});
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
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
				// Each filter change empties the list, so the reload on dismiss starts fresh
				// instead of appending to results from the old filter.
				nearbyDatas.clear();
			}
		});
		ageGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only a real check clears the other group, not the callback that clearCheck fires
				// with an unchecked id. This makes the two age rows behave as one radio set.
				boolean selected = gainedSelectedValue(group, checkedId);
				if (selected) {
					ageGroup2.clearCheck();
				}
				switch (checkedId) {
				case R.id.ageGroup1_1:
					// Empty bounds mean any age. The 56-and-over choice in the other group
					// likewise leaves maxAge empty for an open upper bound.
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
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean selectet = gainedSelectedValue(group, checkedId);
				if (selectet) {
					ageGroup1.clearCheck();
				}
				switch (checkedId) {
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
		// Checking the defaults on the new view fires the listeners. So each time the dialog
		// opens, the filters reset to ALL and any age, and the list is emptied.
		sexGroup.check(R.id.sexGroup_1);
		ageGroup1.check(R.id.ageGroup1_1);
	}

	/**
	 * Returns whether the child with checkedId is checked. An id that matches no child, such as
	 * the -1 from clearCheck, returns false. Every child is cast to RadioButton.
	 */
	private boolean gainedSelectedValue(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton btn = (RadioButton) radioGroup.getChildAt(i);
			if (btn.getId() == checkedId) {
				return btn.isChecked();
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared application-level service that initView or refreshData started.
		locationService.unregisterListener(mListener);
		locationService.stop();
	}

	public void logMsg(int locType, double lat, double lon, String position) {
		// Only a network, satellite or offline fix stores coordinates and stops location updates.
		// Any other fix type still calls refreshData, which leaves location running.
		if (BDLocation.TypeNetWorkLocation == locType
				|| BDLocation.TypeGpsLocation == locType
				|| BDLocation.TypeOffLineLocation == locType) {
			latitude = lat;
			longitude = lon;
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
		// Every fix restarts from page 0 with an emptied list, so results for a new position do
		// not mix with older pages.
		pageNum = 0;
		nearbyDatas.clear();
		adapter.notifyDataSetChanged();
		refreshData();
	}

	public interface OnNearbyListRightClickListener{
		void onNearbyListRightClick();
	}
}
