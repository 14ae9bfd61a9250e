/*
 * Shows a paged ranking of car clubs from the rank endpoint, with the current page held in page.
 * Pulling up in the list requests the next page, and a top swipe resets to page 0. Both go through
 * initData, whose reply reaches setData to replace or extend the adapter, while a status other
 * than "10001" marks the end of the list. Tapping a row opens CyhDetailsActivity with that club's
 * id as "infoid".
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
import com.belvora.chemoo.adapter.CheyouHuiRankAdapter;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CheyouHuibean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.List;

public class CyhRankActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener,
		ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {

	private TextView tv_title;
	private ImageView iv_back, iv_right;

	/**
	 * Zero-based page sent as pageNumber; setData tells a fresh load from an appended one by
	 * whether it is 0.
	 */
	private int page = 0;
	private String userid = "1";
	private String key = "";
	private SwipyRefreshLayout swipe_refresh;
	private ExpertXListView mListView;
	private CheyouHuiRankAdapter adapter;
	/**
	 * Rows of the latest page-0 reply; item clicks look up the club id here.
	 */
	private List<CheyouHuibean.CheyouHui> list;

	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_layout_title;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("排行榜");
		swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);

		mListView = (ExpertXListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		// Paging is driven by the list footer and top refresh by the swipe layout, so the list's
		// own pull refresh and its header are turned off.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.removeHeaderView(mListView.getHeaderView());
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_back.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.GONE);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		initData();
	}

	/** 获取车友会排行接口 */
	private void initData() {
		String url = "http://api.carclub.example/carClub/rank?pageNumber=" + page;
		CommonAPI.get(this, url, new ResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// progress comes from BaseActivity; onFinish dismisses it on either outcome.
				progress.show();
			}

			@Override
			public void onFailure(String responseString,
					String exceptionString) {
				T.showMsgL(getApplicationContext(), exceptionString
						+ "请求失败！");
				// Rolls back the increment made by onLoadMore; the guard keeps a failed first page
				// at 0.
				if (page > 0) {
					page--;
				}
				onLoad();
			}

			@Override
			public void onSuccess(String responseString) {
				CheyouHuibean bean = GsonUtil.GsonToBean(responseString,
						CheyouHuibean.class);
				setData(bean);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// There is nothing to open before the first successful reply, or when that reply held no
		// rows.
		if (list == null || list.size() == 0) {
			return;
		} else {			
			Intent intent = new Intent();
			intent.putExtra("infoid", list.get(position).getId());
			intent.setClass(this, CyhDetailsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// The page number is raised before the request and lowered again on failure, so a failed
		// load-more retries that page on the next attempt.
		page++;
		initData();
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a top swipe reloads; bottom swipes are ignored because paging goes through
		// onLoadMore.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.up_from_bottom);
			mListView.setAnimation(animation);
			page = 0;
			initData();
		}
	}

	private void setData(CheyouHuibean bean) {
		// Only status "10001" is treated as data; any other code stops load-more and shows the
		// no-more footer.
		if (bean.getStatuses_code().equals("10001")) {
			// Page 0 replaces the list. A first reply that arrives with no adapter yet also
			// creates one, so later pages always have an adapter to append to.
			if (page == 0 || adapter == null) {
				list = bean.getGroupList();
				if (adapter == null) {
					adapter = new CheyouHuiRankAdapter(this, list);
					mListView.setAdapter(adapter);
				} else {
					adapter.setResult(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				// Pages after 0 append to the adapter created by an earlier successful reply.
				adapter.add(bean.getGroupList());
				adapter.notifyDataSetChanged();
			}
		} else {
			mListView.stopLoadMore();
			mListView.hintFooterStr("没有更多了");
		}
		onLoad();
	}

	/**
	 * Clears both loading indicators; it runs after every reply, success or failure.
	 */
	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}
}
