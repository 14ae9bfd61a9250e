/*
 * Lists car clubs for one city, starting with "北京市", and loads them one page at a time. A single
 * request method posts the current city and page number. Its response either replaces the adapter
 * data when the page is 0 or appends to it otherwise. Pulling down from the top resets to page 0,
 * loading more increments the page, and choosing a city from the popup resets both the page and
 * the city before reloading. Tapping a row opens the club's detail screen.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CheyouHuiAdapter;
import com.belvora.chemoo.bean.CheyouHuibean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.http.HttpUtil;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 区域
 */
public class AreaActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener,
		ExpertXListView.IXListViewListener,AdapterView.OnItemClickListener {
	private TextView tv_title,tv_location;
	private ImageView iv_back;
	private SwipyRefreshLayout swipe_refresh;
	private ExpertXListView mListView;

	/**
	 * Zero-based page index sent with every request. The first page is 0, and each load-more call
	 * raises it by one before the request is made.
	 */
	private int page = 0;
	private CheyouHuiAdapter adapter;
	// 车友会列表数据源
	private List<CheyouHuibean.CheyouHui> list;
	/**
	 * City name sent as the "city" parameter. It changes only when a city is picked from the
	 * popup.
	 */
	private String keyword = "北京市";

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_area;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);
		mListView = (ExpertXListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		// Pull-to-refresh is handled by the outer SwipyRefreshLayout, so the list itself only
		// supports loading more at the bottom.
		mListView.setPullRefreshEnable(false);
		mListView.removeHeaderView(mListView.getHeaderView());

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_title.setText("区域");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		initData();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
	}

	/**
	 * Each call posts the current keyword and page. The response handler then decides whether to
	 * replace or append results based on the value of page at the time it returns.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("city", keyword);
		params.put("page", page);
		HttpUtil.getInstance().post(this, "http://api.carclub.example/carClub/query", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						progress.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						String response = new String(bytes);
						CheyouHuibean bean = GsonUtil.GsonToBean(response,
								CheyouHuibean.class);
						setData(bean);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bytes, Throwable throwable) {
						// A failed request shows the error and closes the screen, whichever page
						// was being loaded.
						Toast.makeText(AreaActivity.this,
								"车友会列表请求失败-" + throwable.toString(), 0).show();
						finish();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progress.dismiss();
					}
				});
	}

	private void setData(CheyouHuibean bean) {
		if (bean.getStatuses_code().equals("10001")) {
			// Page 0 replaces the data, and only this branch sets the list field that onItemClick
			// reads. The adapter is created on the first load and reused after that.
			if (page == 0) {
				list = bean.getGroupList();
				if (adapter == null) {
					adapter = new CheyouHuiAdapter(this, list);
					mListView.setAdapter(adapter);
				} else {
					adapter.setResult(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				adapter.add(bean.getGroupList());
				adapter.notifyDataSetChanged();
			}
		} else {
			// When the code is not "10001", page 0 still resets the adapter to the returned group
			// list and shows "没有内容！". A later page instead stops load-more and shows "没有更多了" in
			// the footer.
			if (page == 0) {
				if (adapter == null) {
					adapter = new CheyouHuiAdapter(this, bean.getGroupList());
					mListView.setAdapter(adapter);
				} else {
					adapter.setResult(bean.getGroupList());
					adapter.notifyDataSetChanged();
				}

				DialogUIUtils.showToastCenter("没有内容！");
			} else {
				mListView.stopLoadMore();
				mListView.hintFooterStr("没有更多了");
			}
		}

		// Runs on every parsed response, so the refresh spinner and load-more footer are always
		// stopped.
		onLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_location:
			//直接显示城市选择框
			setLocation();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	SelectCityPopupWindow menuWindow;

	/**
	 * 选择城市
	 */
	private void setLocation(){
		// A new popup is built on each tap and kept in menuWindow so the button listener below can
		// dismiss it and register the callback.
		menuWindow = new SelectCityPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) this.findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed on any button. Only tv_finish registers a callback, which
			// shows the chosen city, resets page to 0, sets it as the keyword and reloads.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_finish:
				menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
					@Override
					public void onSeclectItem(String province, String city) {
						tv_location.setText(city);
						page = 0;
						keyword = city;
						initData();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a pull from the top triggers a reload of page 0; other directions do nothing.
		if (SwipyRefreshLayoutDirection.TOP == direction) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.up_from_bottom);
			mListView.setAnimation(animation);
			page = 0;
			initData();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		page++;
		initData();
	}

	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Does nothing until a first page has loaded data into list. Otherwise the row's club id
		// is sent as "infoid" to CyhDetailsActivity.
		if (list == null || list.size() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("infoid", list.get(position).getId());
		intent.setClass(AreaActivity.this, CyhDetailsActivity.class);
		AreaActivity.this.startActivity(intent);
	}
}
