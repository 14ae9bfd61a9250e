/*
 * Shows who has registered for one party, in a paged pull-to-refresh list. It takes partyId and
 * partyType from the intent, with partyType defaulting to COMPNY, and can take a ready-made
 * participant list as "data". The first page is fetched only when no list was passed. Pull-down
 * clears the list and reloads from baseId 0. Pull-up appends the page after the last participant's
 * id. Tapping a row opens that participant's profile, except for the current user's own row.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.api.PartyAPI.PartyType;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.discover.party.adapter.RegisterAdapter;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PartyParticipant;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 参加活动报名列表
 */
public class PartyJoinDetailActivity extends TitleActivity implements
		OnItemClickListener, OnRefreshListener2<ListView> {
	private PullToRefreshListView refreshListView;
	private ListView listView;

	private PartyType partyTpye;
	private RegisterAdapter adapter;
	private long partyId;
	private long baseId;
	private ArrayList<PartyParticipant> list;
	private long myId;

	@Override
	protected int getContentResId() {
		return R.layout.refresh_listview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("报名列表");
		setLeftIcon(R.drawable.titlebar_icon_back);
		refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		partyId = intent.getLongExtra("partyId", 0);
		partyTpye = (PartyType) intent.getSerializableExtra("partyType");
		// A missing or non-PartyType extra leaves this null, so requests fall back to COMPNY.
		if (partyTpye == null) {
			partyTpye = PartyType.COMPNY;
		}
		myId = UserManager.getInstance().getUid(PartyJoinDetailActivity.this);
		list = (ArrayList<PartyParticipant>) intent
				.getSerializableExtra("data");
		// A passed-in list is shown as is, without a network request. Only when it is absent is an
		// empty list created and the first page loaded.
		if (list == null) {
			list = new ArrayList<PartyParticipant>();
			refreshData(partyTpye);
		}
		adapter = new RegisterAdapter(PartyJoinDetailActivity.this, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		refreshListView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
	}

	private void refreshData(PartyType type) {
		// Always appends the parsed page to list. The clearing for a fresh load happens in
		// onPullDownToRefresh before this call.
		PartyAPI.getRegisters(this, partyId, baseId, type, new ResponseHandler() {
			@Override
			public void onSuccess(String responseString) {
				List<PartyParticipant> data = JSON.parseArray(responseString,
						PartyParticipant.class);
				if (data != null && data.size() > 0) {
					list.addAll(data);
					adapter.notifyDataSetChanged();
				} else {
					// An empty page swaps the footer text for the end-of-list message. Nothing in
					// this class restores the original labels later.
					ILoadingLayout endLabels = refreshListView
							.getLoadingLayoutProxy(false, true);
					endLabels.setPullLabel("没有更多的报名了");// 刚下拉时，显示的提示
					endLabels.setRefreshingLabel("没有更多的报名了");// 刷新时
					endLabels.setReleaseLabel("没有更多的报名了");// 下来达到一定距离时，显示的提示
					refreshListView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(String responseString, String exceptionString) {
				L.d("msg", "onFailure::" + exceptionString);
				T.showMsgS(PartyJoinDetailActivity.this, "网络异常");
			}
			@Override
			public void onFinish() {
				refreshListView.onRefreshComplete();
				super.onFinish();
			}
		});
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the row position to get the list index, matching the row offset of
		// the pull-to-refresh list.
		PartyParticipant pp = list.get(position-1);
		long pId = pp.getParticipantId();
		// The user's own row opens nothing. Every other row opens that participant's profile,
		// passing their id under "userid".
		if (pId!=myId){
			Intent intent = new Intent(this, OthersInfoActivity.class);
			intent.putExtra("userid", pId);
			startActivity(intent);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears the list before resetting baseId, so the following load replaces the old rows
		// instead of adding to them.
		if (list.size() != 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		baseId = 0;
		refreshData(partyTpye);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// An empty list has no last id to page from, so the refresh is just ended.
		if (list.size() == 0) {
			refreshListView.onRefreshComplete();
		} else {
			// The last participant's record id is the cursor. For example, if it is 88, the next
			// request returns participants after 88.
			baseId = list.get(list.size() - 1).getId();
			refreshData(partyTpye);
		}
	}
}
