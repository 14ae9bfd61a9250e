/*
 * Shows a paged list of car clubs fetched from the server, searched either by keyword (type 1) or
 * by city, province, car brand and model (type 3). The intent-based initData reads the search
 * values from the extras, then the private initData posts them with the current page number. The
 * response handler parses the reply and hands it to setData, which shows the empty view, replaces
 * the rows on page 0, or appends rows on later pages. Pulling down from the top resets the page to
 * 0, loading more at the bottom increments it, and a failed request takes the increment back.
 * Tapping a row opens the club's detail screen with that row's id.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CarClubAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.bean.CarClubM;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 
 * 查询车友会列表
 * 
 */
public class QueryGroupListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {
	private TextView tv_title, tv_empty;
	private ImageView iv_back;
	private SwipyRefreshLayout swipe_refresh;
	private ExpertXListView mListView;
	/**
	 * Zero-based page sent as pageNumber; on page 0 setData replaces the rows, and on any higher
	 * page it appends them.
	 */
	private int page = 0;
	private String url;
	/**
	 * Selects which intent extras are read and which request parameters are sent: 1 sends the
	 * keyword, 3 sends the location and car filters.
	 */
	private int type = 0;
	private String mKeyword;
	private CarClubAdapter adapter;
	/**
	 * Rows given to the adapter; onItemClick looks up the tapped row by its position in this list.
	 */
	private List<CarClubBean> list;
	private String mCity;
	private String mProvince;
	private String mCarBrand;
	private String mCarModel;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_layout_title;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_title.setText("车友会");
		
		swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
		
		mListView = (ExpertXListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		// Pull-down refresh comes from the SwipyRefreshLayout, so the list's own header refresh is
		// switched off and its header removed; the list only drives load-more.
		mListView.setPullRefreshEnable(false);
		mListView.removeHeaderView(mListView.getHeaderView());
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// A missing "type" extra falls back to 1, which makes the screen a keyword search.
		type = intent.getIntExtra("type", 1);

		switch (type) {
		case 1:
			mKeyword = intent.getStringExtra("keyword");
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

		initData();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Concatenating with "" turns the id into a string extra.
		intent.putExtra("infoid", list.get(position).getId() + "");
		intent.setClass(this, CyhDetailsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// 下拉刷新
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);

			mListView.setAnimation(animation);
			// Resetting to 0 makes setData replace the current rows instead of appending to them.
			page = 0;
			initData();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; if the request fails, onFailure steps it back
		// so the next load-more asks for the same page again.
		page++;
		initData();
	}

	private void initData() {
		RequestParams params = new RequestParams();
		switch (type) {
		case 1:
			url = "http://api.demo.example/carClub/query";
			params.put("keyWord", mKeyword);
			break;
		case 3:
			url = "http://api.demo.example/carClub/query";
			params.put("city", mCity);
			params.put("province", mProvince);
			params.put("carBrand", mCarBrand);
			params.put("carModel", mCarModel);
			break;
		default:
			break;
		}
		params.put("pageNumber", page);
		
		CommonAPI.post(this, url, params, new ResponseHandler() {
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				// The guard keeps page at 0 when a first-page request fails, so it never goes
				// negative.
				if (page > 0) {
					page--;
				}
				onLoad();
				T.showMsgL(QueryGroupListActivity.this, exceptionString);
			}

			@Override
			public void onSuccess(String responseString) {
				CarClubM bean = GsonUtil.GsonToBean(responseString, CarClubM.class);
				setData(bean);
			}

			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
	}
	
	private void setData(CarClubM bean) {
		// The empty view appears only on a successful reply for page 0 with no groups. An empty
		// later page, for example page 2 with no rows, goes through the append branch instead.
		if(bean.getStatuses_code().equals("10001") && page == 0 && bean.getGroupList().size() == 0) {
			onLoad();
			setEmpty();
		} else {
			if(bean.getStatuses_code().equals("10001")) {
				if (page == 0) {
					list = bean.getGroupList();	
					
					if (adapter == null) {
						adapter = new CarClubAdapter(this, list);
						mListView.setAdapter(adapter);
					} else {
						adapter.setResult(list);
						adapter.notifyDataSetChanged();
					}
				} else if (adapter == null) {
					list = bean.getGroupList();
					adapter = new CarClubAdapter(this, list);
					mListView.setAdapter(adapter);
				} else {
					adapter.add(bean.getGroupList());
					adapter.notifyDataSetChanged();
				}
			} else {
				// Any status code other than "10001" ends paging: load-more stops and the footer
				// shows the "no more" text.
				mListView.stopLoadMore();
				mListView.hintFooterStr("没有更多了");
			}
			onLoad();
		}
	}
	
	private void setEmpty() {
		tv_empty.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears both the pull-down spinner and the list's load-more footer; called after a failure
	 * and after every parsed reply.
	 */
	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}
}
