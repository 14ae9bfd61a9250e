/*
 * Shows the user's gold-coin history as a paged list fetched with a GET request whose page number
 * is in the query. Page 0 replaces the list, and each later page is appended through the adapter.
 * Pulling up on the list's footer loads the next page, and a top swipe on the refresh layout
 * resets to page 0. The shared page counter is moved forward before each request and moved back on
 * failure. onLoad stops all loading indicators once a response is handled.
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
import com.belvora.chemoo.adapter.GoldAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.GoldBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.List;

/**
 * 金币明细
 */
public class GoldDetails extends BaseActivity implements 
SwipyRefreshLayout.OnRefreshListener,
ExpertXListView.IXListViewListener
,AdapterView.OnItemClickListener{
	private ExpertXListView mListView;
	private TextView tv_title, tv_empty;
	private ImageView iv_back;
	private SwipyRefreshLayout swipe_refresh;
	/**
	 * Zero-based page index sent as the "page" query value.
	 */
	private int page = 0;
	private GoldAdapter adapter;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_layout_title;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tv_title = findViewById(R.id.tv_title);
		tv_empty = findViewById(R.id.tv_empty);
		iv_back = findViewById(R.id.iv_back);
		tv_title.setText("金币明细");
		swipe_refresh = findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);
		mListView = findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		// The list handles only load-more through its footer. Top refresh belongs to the
		// SwipyRefreshLayout, so the list's own pull-refresh is turned off and its header view
		// removed.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.removeHeaderView(mListView.getHeaderView());
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		init();
	}
	
	private void init() {
		// The page is concatenated into the URL; page 2 requests "...goldDetail?page=2".
		CommonAPI.get(GoldDetails.this, "http://api.carclub.example/user/goldDetail"
				+ "?page=" + page,
				new ResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						progress.show();
					}

					@Override
					public void onFailure(String responseString,
							String exceptionString) {
						T.showMsgL(getApplicationContext(),
								exceptionString + "请求失败！");
						// Rolling back keeps the next load-more on the same page: if page 3 fails,
						// it becomes 2, and the next load-more asks for 3 again.
						if (page > 0) {
							page--;
						}
						onLoad();
					}

					@Override
					public void onSuccess(String responseString) {
						GoldBean bean = GsonUtil
								.GsonToBean(responseString, GoldBean.class);
						setData(bean);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progress.dismiss();
					}
				});
	}
	
	/**
	 * Holds the first page's entries; later pages go into the adapter through add.
	 */
	List<GoldBean.Data> list;
	private void setData(GoldBean bean) {
		// An empty first page with status "10001" only shows the empty view.
		if (bean.getStatuses_code().equals("10001") && page == 0 && bean.getData().size()==0) {
			setEmpty();
			onLoad();
		} else {
			if (bean.getStatuses_code().equals("10001")) {
				 // Page 0 replaces the adapter's data, creating the adapter on the first load.
				 if (page == 0) {
					list = bean.getData();
					if (adapter == null) {
						adapter = new GoldAdapter(this, list);
						mListView.setAdapter(adapter);
					} else {
						adapter.setResult(list);
						adapter.notifyDataSetChanged();
					}
				} else {
				// On a later page, an empty result puts "没有更多了" on the footer. If no adapter
				// exists yet, because the first page was empty, one is created from this page;
				// otherwise the page is appended.
				if(bean.getData().size()==0){
					mListView.stopLoadMore();
					mListView.hintFooterStr("没有更多了");
				}else if (adapter == null) {
					list = bean.getData();
					adapter = new GoldAdapter(this, list);
					mListView.setAdapter(adapter);
				}else{
					adapter.add(bean.getData());
					adapter.notifyDataSetChanged();
						}
				}
			}
			// Runs for any status code, so a reply that is not "10001" still stops the indicators
			// but leaves the list unchanged.
			onLoad();
		}
	}
	
	private void setEmpty() {
		tv_empty.setVisibility(View.VISIBLE);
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
		
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request and is rolled back on failure.
		page = page + 1;
		init();

	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a top swipe is handled: it restarts from page 0 and plays the slide-up animation;
		// other directions do nothing.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.up_from_bottom);
			mListView.setAnimation(animation);
			page = 0;
			init();
		}

	}

	/**
	 * Makes the refresh layout visible and stops both the swipe spinner and the footer's load-more
	 * state.
	 */
	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}
}
