/*
 * Lists car clubs fetched in one of three query modes chosen by the "type" Intent extra: 1 is a
 * keyword search, 2 is by latitude and longitude, and 3 is by city, province, brand and model.
 * initData reads the extras for that mode, binds an empty list to the adapter and calls
 * refreshData. refreshData picks the URL and params for the mode and adds pageNumber. setData
 * parses the JSON array and clears the list on page 0 or appends to it. Pulling down resets page
 * and the footer labels, pulling up increments page, and tapping an item opens CyhDetailsActivity.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CarClubAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class CarClubActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title;
	private CarClubAdapter adapter;
	private PullToRefreshListView refreshLv;
	private String url;

	private double lat,lon;
	/**
	 * Starts at 0 here, but initData reads the extra with a default of 1, so an Intent without it
	 * runs in keyword mode.
	 */
	private int type = 0;// 进入车友会的方式
	private String mKeyword;
	private String mCity,mProvince,mCarBrand,mCarModel;
	/**
	 * Page number sent as pageNumber; 0 makes setData clear the list first.
	 */
	private int page = 0;// 请求第几页的数据
	
	List<CarClubBean> list;
	public ListView listView;
	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_listview_title;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		iv_back = (ImageView) findView(R.id.iv_back);
		tv_title = (TextView) findView(R.id.tv_title);
		tv_title.setText("车友会");

		refreshLv = (PullToRefreshListView) findView(R.id.refresh_listView);
		refreshLv.setScrollingWhileRefreshingEnabled(true);
		listView = refreshLv.getRefreshableView();
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		refreshLv.setOnRefreshListener(refreshListener);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		type = intent.getIntExtra("type", 1);
		switch (type) {
		case 1:
			mKeyword = intent.getStringExtra("keyword");
			break;
		case 2:
			lat = intent.getDoubleExtra("lat", 0.0d);
			lon = intent.getDoubleExtra("lon", 0.0d);
			break;
		case 3:
			mCity = intent.getStringExtra("city");
			mProvince = intent.getStringExtra("province");
			mCarBrand = intent.getStringExtra("carbrand");
			mCarModel = intent.getStringExtra("cartype");
			break;
		default:
			break;
		}

		// The same list instance is shared with the adapter; setData mutates it in place and
		// notifies instead of replacing it.
		list = new ArrayList<CarClubBean>();
		adapter = new CarClubAdapter(this, list);
		refreshLv.setAdapter(adapter);

		refreshData();
	}

	private void refreshData() {
		RequestParams params = new RequestParams();
		switch (type) {
		case 1:
			url = "http://api.app.example/carClub/query";
			params.put("keyWord", mKeyword);
			break;
		case 2:
			url = "https://api.app.example/geo/position/club";
			params.put("latitude", lat);
			params.put("longitude", lon);
			break;
		case 3:
			url = "http://api.app.example/carClub/query";
			params.put("city", mCity);
			params.put("province", mProvince);
			params.put("carBrand", mCarBrand);
			params.put("carModel", mCarModel);
			break;
		default:
			break;
		}
		// pageNumber is added in every mode, after the mode-specific params.
		params.put("pageNumber", page);

		CommonAPI.post(this, url, params, new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(CarClubActivity.this, exceptionString);
				// Rolls page back so the next pull-up asks for the same page again; page 0 never
				// goes below zero.
				if (page > 0)
					page--;
			}

			public void onSuccess(String responseString) {
				setData(responseString);
			};

			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the pull animation always ends.
				refreshLv.onRefreshComplete();
				progress.dismiss();
			}
		});
	}

	private void setData(String responseString) {
		// An empty response leaves list untouched, even on page 0.
		if (TextUtils.isEmpty(responseString)) {
			refreshLv.onRefreshComplete();
		} else {
			// Clearing happens before parsing, so a page-0 reload returning [] ends with an empty
			// list and the no-more footer.
			if (page == 0)
				list.clear();
			List<CarClubBean> datas = GsonUtil.jsonToList(responseString,
					CarClubBean.class);
			// A null or empty parse result switches the footer to the no-more labels, while a
			// non-empty one is appended.
			if (datas != null && datas.size() > 0) {
				list.addAll(datas);
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
				setNoMoreLayout();
				refreshLv.onRefreshComplete();
			}
		}
	}

	/** 设置已经没有更多了的刷新布局 */
	private void setNoMoreLayout() {
		// (false, true) selects only the end (footer) loading layout; an uncolored ColorDrawable
		// replaces its spinner icon.
		ILoadingLayout endLabels = refreshLv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("没有更多");
		endLabels.setRefreshingLabel("没有更多");
		endLabels.setReleaseLabel("没有更多");
		endLabels.setLoadingDrawable(new ColorDrawable());
	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pulling down restores the footer labels and the rotate drawable that setNoMoreLayout
			// replaced, so loading more works again after a reload.
			page = 0;
			ILoadingLayout endLabels = refreshLv
					.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("向上拉动加载更多");
			endLabels.setRefreshingLabel("加载中");
			endLabels.setReleaseLabel("松开可以加载更多");

			Drawable d = getResources().getDrawable(
					R.drawable.pull_refresh_default_ptr_rotate);
			endLabels.setLoadingDrawable(d);
			refreshData();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			page++;
			// With nothing listed, no request is sent; the refresh is completed 300 ms later on
			// the view's message queue.
			if (list == null || list.size() == 0) {
				refreshLv.postDelayed(new Runnable() {
					public void run() {
						refreshLv.onRefreshComplete();
					}
				}, 300);
			} else {
				refreshData();
			}
		}
	};

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		// Taps are read from the inner ListView returned by getRefreshableView.
		listView.setOnItemClickListener(itemListener);
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (list == null || list.size() == 0) {
			} else {
				Intent intent = new Intent(CarClubActivity.this,CyhDetailsActivity.class);
				// The tap position is shifted by one before indexing list, so row position 1 maps
				// to list entry 0; the id is passed as a String.
				intent.putExtra("infoid", "" + list.get(position-1).getId());
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

}
