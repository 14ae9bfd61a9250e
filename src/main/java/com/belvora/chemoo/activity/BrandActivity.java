/*
 * Shows a paged list of car clubs filtered by the car model and brand passed in the launching
 * Intent. initView wires the swipe layout and the list view, and initData posts page 0. Each
 * load-more increments page and posts again, and setData either replaces the adapter contents on
 * page 0 or appends the later pages. A swipe from the top resets page to 0 and reloads, while a
 * failed request shows a toast and closes the screen. Tapping a row opens CyhDetailsActivity with
 * that row's id.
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
import android.widget.Toast;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.CheyouHuiAdapter;
import com.belvora.chemoo.bean.CheyouHuibean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.view.pullrefresh.ExpertXListView;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.belvora.chemoo.ui.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class BrandActivity extends BaseActivity  implements SwipyRefreshLayout.OnRefreshListener,ExpertXListView.IXListViewListener,AdapterView.OnItemClickListener{
	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_right;
	private CheyouHuiAdapter adapter;
	private List<CheyouHuibean.CheyouHui> list;
	private SwipyRefreshLayout swipe_refresh;
	private ExpertXListView mListView;
	/**
	 * Zero-based page sent with each request; 0 makes setData replace the list, any higher value
	 * makes it append.
	 */
	private int page =0;
	private String userid="1";
	private String key="";
	private String carModel;
	private String carBrand;
	private TextView tv_empty;
	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_layout_title;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		// Either extra is null when the Intent lacks it, and it is then put into the request
		// params as it is.
		carModel = getIntent().getStringExtra("carModel");
		carBrand = getIntent().getStringExtra("carBrand");
		swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);
		mListView = (ExpertXListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		// The list view only pulls up to load more; pulling down is left to swipe_refresh, so the
		// list's own pull-refresh and its header are turned off.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.removeHeaderView(mListView.getHeaderView());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("品牌");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_back.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.GONE);

	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		initData();
	}

	/**
	 * Posts the current page with the model and brand filters and hands a parsed response to
	 * setData; onStart and onFinish show and hide the shared progress dialog around each request.
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		params.put("carModel", carModel);
		params.put("carBrand", carBrand);
		params.put("page", page);
		HttpUtil.getInstance().post(this, "http://api.app.example/carClub/query", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						progress.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the body with the platform default charset before Gson maps it
						// onto CheyouHuibean.
						String response = new String(responseBody);
						CheyouHuibean cheyouHuibean = GsonUtil.GsonToBean(
								response, CheyouHuibean.class);
						setData(cheyouHuibean);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progress.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(BrandActivity.this, "车友会列表请求失败-"+error.toString(), Toast.LENGTH_SHORT).show();
						// Any failure closes the screen, including a failed load-more on a later
						// page.
						finish();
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
	/**
	 * Only status "10001" counts as data; any other code stops load-more and shows the no-more
	 * footer text. For example, page 2 with 0 groups shows the footer text, and page 2 with 5
	 * groups appends them. The bean and its group list are dereferenced without checks.
	 */
	private void setData(CheyouHuibean bean){
		if(bean.getStatuses_code().equals("10001")){
			// An empty first page shows tv_empty and returns early, so the adapter is never
			// created in that case.
			if(page==0&&bean.getGroupList().size()==0){
				tv_empty.setVisibility(View.VISIBLE);
				tv_empty.setText("没有相关品牌的车友会");
				onLoad();
				return;
			}
			if(page==0){
				list=bean.getGroupList();
				// The adapter is built on the first non-empty page 0, and later page-0 reloads
				// reuse it through setResult.
				if(adapter==null){
					adapter = new CheyouHuiAdapter(this, list);
					mListView.setAdapter(adapter);
				}else{
					adapter.setResult(list);
					adapter.notifyDataSetChanged();
				}
			}else{
				if (bean.getGroupList().size()==0) {
					mListView.stopLoadMore();
					mListView.hintFooterStr("没有更多了");
		        }else {
		        	adapter.add(bean.getGroupList());
		        	adapter.notifyDataSetChanged();
		        }
			}
		}else{
			 mListView.stopLoadMore();
			 mListView.hintFooterStr("没有更多了");
		}
		onLoad();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps that arrive before any page-0 data has been assigned to list.
		if(list==null||list.size()==0){
			return;
		}
		Intent intent = new Intent();
		// position indexes list directly, and list holds the groups assigned on page 0 in setData.
		intent.putExtra("infoid", list.get(position).getId());
		intent.setClass(this,CyhDetailsActivity.class);
		startActivity(intent);
		
	}

	/**
	 * Pull-to-refresh is disabled on the list view in initView, so this callback has no work.
	 */
	@Override
	public void onRefresh() {
			
	}

	@Override
	public void onLoadMore() {
		 // Advances page before posting; a failure finishes the activity, so page is not rolled
		 // back.
		 page ++;
		 initData();
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		 // Only a swipe from the top reloads. The animation is attached to the list before page 0
		 // is requested.
		 if (direction == SwipyRefreshLayoutDirection.TOP) {
	         Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
	         mListView.setAnimation(operatingAnim);
	         page = 0;
	         initData();
		 }
	}

	 /**
	  * Runs at the end of every setData path, so both the swipe spinner and the list footer stop.
	  */
	 private void onLoad() {
		 swipe_refresh.setVisibility(View.VISIBLE);
		 swipe_refresh.setRefreshing(false);
		 mListView.stopLoadMore();
	}
}
