/*
 * Lists activities (Party items) page by page: either all of them, or, when the launch intent has
 * type 2, only those of the club given by infoid. requestData builds the URL from type, page and
 * infoid and calls refreshData. setData then parses the response text as a JSON array into the
 * shared list behind HdAdapter. Pulling down resets page to 0 and restores the bottom labels, and
 * pulling up increases page. Tapping a row opens its detail screen with the Party object; in club
 * mode the create icon opens a creation screen, and a successful result from it reloads the list.
 */
package com.belvora.chemoo.activity;

import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.HdAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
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

public class HdActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title;
	private PullToRefreshListView refreshLv;
	private List<Party> list;

	public ListView listView;
	private HdAdapter adapter;
	private ImageView iv_create;
	/**
	 * 2 means club mode; any other value lists activities without a club filter.
	 */
	private int type;
	String url;
	String infoid;
	/**
	 * Zero-based page number. Pull down resets it, pull up increases it, and a failed request
	 * decreases it.
	 */
	private int page=0;
	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_listview_title;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		refreshLv=(PullToRefreshListView)findView(R.id.refresh_listView);
		iv_back=(ImageView)findView(R.id.iv_back);
		tv_title=(TextView)findView(R.id.tv_title);
		// Right-side title-bar icon, shown only in club mode when the intent's "status" flag is
		// true; clicking it opens the creation screen.
		iv_create=(ImageView)findView(R.id.iv_rgiht);
		tv_title.setText("活动");
		iv_create.setVisibility(View.GONE);
		
		refreshLv.setScrollingWhileRefreshingEnabled(true);
		listView=refreshLv.getRefreshableView();
		// Image loading pauses while the list is flung but keeps running during ordinary
		// scrolling.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		refreshLv.setOnRefreshListener(refreshListener);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {

		type=intent.getIntExtra("type",0);
		infoid=intent.getStringExtra("infoid");
		// The list is created once and shared with the adapter, so setData changes it in place and
		// then notifies the adapter instead of replacing it.
		list=new ArrayList<>();
		adapter=new HdAdapter(this,list);
		refreshLv.setAdapter(adapter);
		requestData();
	}
	private void requestData(){
		// The URL is rebuilt from scratch on each call, so earlier page or club parameters never
		// pile up. The pull handlers call this too, so each asks for the current page.
		url="http://api.chemoo.cn/activity?pageNumber="+page;
		switch (type){
			case 1:
				break;
			case 2://车友会
				// Visibility is decided again on each request from the launch intent's "status"
				// extra.
				if ((getIntent().getBooleanExtra("status",false))){
					iv_create.setVisibility(View.VISIBLE);
				}else
				iv_create.setVisibility(View.GONE);
				url+="&clubId="+infoid;
				break;
		}
		refreshData();
	}
	

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		iv_create.setOnClickListener(this);
		listView.setOnItemClickListener(itemListener);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_rgiht:
				Intent intent=new Intent(this,CreateHDActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("clubId",infoid);
				intent.putExtras(bundle);
				// Request code 0 is what onActivityResult checks before reloading.
				startActivityForResult(intent,0);
				break;

		}
		
	}
	public static final String KEY_EXTRA_COMPANY_PARTY_DETAIL = "CompanyPartyDetail";
	
	AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position is one higher than the list index, so position 1 opens
			// list.get(0). The Party is passed as a Serializable together with its index.
			int index = position - 1;
			Intent intent = new Intent(HdActivity.this, HuoDongDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_EXTRA_COMPANY_PARTY_DETAIL, (Serializable) list.get(index));
			bundle.putInt("key_item_index", index);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	private void refreshData() {
		CommonAPI.get(this, url, new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				// Undoes the increase made by pull up, so a retry asks for the same page; page 0
				// stays 0.
				if (page > 0) {
					page--;
				}
				T.showMsgL(getApplicationContext(), exceptionString);
			}

			@Override
			public void onSuccess(String responseString) {
				setData(responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the pull indicator and the progress dialog when the request finishes.
				refreshLv.onRefreshComplete();
				progress.dismiss();
			}
		});
	}
	private void setData(String responseString) {
		// An empty response leaves the current rows untouched.
		if (TextUtils.isEmpty(responseString)) {
			refreshLv.onRefreshComplete();
			return;
		}
		// Only the first page clears old rows, so a pull down replaces the list while later pages
		// append to it.
		if (page == 0 && list.size() != 0) {
			list.clear();
		}
		List<Party> datas = JSON.parseArray(responseString, Party.class);
		if (datas != null && datas.size() > 0) {
			list.addAll(datas);
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
			setNoMoreLayout();
			refreshLv.onRefreshComplete();
		}
	}

	/**
	 * 没有更多了
	 */
	private void setNoMoreLayout() {
		// The arguments (false, true) select only the bottom pull-up loading layout, and its icon
		// is replaced by an empty ColorDrawable.
		ILoadingLayout proxy = refreshLv.getLoadingLayoutProxy(false, true);
		proxy.setPullLabel("没有更多");
		proxy.setRefreshingLabel("没有更多");
		proxy.setReleaseLabel("没有更多");
		// 设置下拉刷新图标
		ColorDrawable drawable = new ColorDrawable();
		proxy.setLoadingDrawable(drawable);

	}

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull down restarts from page 0 and puts back the bottom labels and icon that
			// setNoMoreLayout may have replaced.
			page = 0;
			ILoadingLayout proxy = refreshLv.getLoadingLayoutProxy(false, true);
			proxy.setPullLabel("向上拉动加载更多");
			proxy.setRefreshingLabel("加载中");
			proxy.setReleaseLabel("松开可以加载更多");
			// 设置下拉刷新图标
			Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
			proxy.setLoadingDrawable(drawable);
			requestData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			page++;
			// With no rows there is nothing to page after, so no request is made; the indicator is
			// instead closed after a 300 ms delay.
			if (list == null || list.size() == 0) {
				refreshLv.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLv.onRefreshComplete();
					}
				}, 300);
			} else {
				requestData();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 0, the create screen, triggers the reload.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			// Returning from a successful create switches to club mode and reloads from the first
			// page with the same infoid.
			type=2;
			page=0;
			requestData();
		}
	}
}
