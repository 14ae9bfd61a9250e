/*
 * Shows a paged, pull-to-refresh list of parties, loaded either as one user's own parties (when a
 * positive userId argument is given) or as the general feed. Pull-down sets baseId to 0 and
 * reloads. Pull-up uses the last item's id as baseId to fetch the next page. Both loaders fill the
 * shared partys list behind one adapter, replacing its contents when baseId is 0 and appending
 * otherwise. A broadcast receiver, registered in initData and unregistered in onDestroy, applies
 * changes made on other screens to items in place.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.api.PartyAPI.PartyType;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.party.adapter.PartyAdapter;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PartyFragment extends BaseFragment {
	protected String TAG = PartyFragment.class.getSimpleName();
	private PullToRefreshListView refreshListView;
	public ListView listView;
	private List<Party> partys;
	private PartyAdapter adapter;
	private long userId;
	private long baseId;
	private int index;
	private boolean flag;
	private long myId;

	/**
	 * Subtracts one from the row position to get the partys index. That index is kept in a field
	 * so a later delete broadcast removes the item that was opened.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			index = position - 1;
			Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("party", partys.get(index));
			bundle.putInt("key_item_index", index);
			bundle.putBoolean("FLAG", flag);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Puts back the normal footer labels and drawable on every pull-down, because an empty
			// page earlier replaced them with the end-of-list text and a blank drawable.
			ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel("向上拉动加载更多");// 刚下拉时，显示的提示
			endLabels.setRefreshingLabel("加载中");// 刷新时
			endLabels.setReleaseLabel("松开可以加载更多");// 下来达到一定距离时，显示的提示
			Drawable pullDrawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
			endLabels.setLoadingDrawable(pullDrawable);
			// A baseId of 0 marks a fresh load, so the success handler clears the old items before
			// adding the new ones.
			baseId = 0;
			if (userId > 0) {
				refreshMyData();
			} else {
				refreshData(null);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With no items there is no id to page from, so the spinner is just stopped.
			if (partys.size() == 0) {
				refreshListView.onRefreshComplete();
			} else {
				// The last item's id is the cursor for the next page. For example, if the last
				// item has id 512, the request asks for items after 512.
				baseId = partys.get(partys.size() - 1).getId();
				if (userId > 0) {
					refreshMyData();
				} else {
					// In the feed, the next page's type is taken from the last loaded item's type,
					// so paging continues within the same type.
					if (PartyType.COMPNY.name().equalsIgnoreCase(partys.get(partys.size() - 1).getType())) {
						refreshData(PartyType.COMPNY);
					} else if (PartyType.USER.name().equalsIgnoreCase(partys.get(partys.size() - 1).getType())) {
						refreshData(PartyType.USER);
					}
				}
			}
		}

	};
	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_listview;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}
	/**
	 * Bundle.getLong returns 0 when "userId" is absent, so a fragment created without arguments
	 * shows the general feed.
	 */
	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		if (arguments != null) {
			userId = arguments.getLong("userId");
			flag = arguments.getBoolean("FLAG");
		}
		partys = new ArrayList<Party>();
		adapter = new PartyAdapter(activity, partys);
		refreshListView.setAdapter(adapter);
		if (userId > 0) {
			refreshMyData();
		} else {
			refreshData(null);
		}
		// Registered only after partys and adapter exist, because the receiver changes both.
		registerBoradcastReceiver();
	}
	/**
	 * A type of null is passed for the first and pull-down feed loads. Pull-up passes the type of
	 * the last loaded item.
	 */
	private void refreshData(PartyType type) {
		PartyAPI.get(activity, baseId, type, new ResponseHandler() {
			@Override
			public void onStart() {
				if (progress != null && !progress.isShowing()) {
					progress.show();
				}
				super.onStart();
			}
			@Override
			public void onSuccess(String responseString) {
				// An empty body leaves the current items as they are and only ends the refresh.
				if (TextUtils.isEmpty(responseString)) {
					refreshListView.onRefreshComplete();
				} else {
					// Only a fresh load replaces the list. With baseId 0 and 20 old items, the
					// list is cleared and then filled from the response. With a nonzero baseId,
					// new items are appended after the old ones.
					if (baseId == 0 && partys.size() != 0) {
						partys.clear();
						adapter.notifyDataSetChanged();
					}
					List<Party> datas = JSON.parseArray(responseString, Party.class);
					if (datas != null && datas.size() > 0) {
						partys.addAll(datas);
						adapter.notifyDataSetChanged();
					} else {
						// An empty page switches the footer to the end-of-list text and a blank
						// drawable. The next pull-down restores the normal labels.
						ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
						endLabels.setPullLabel("没有更多");// 刚下拉时，显示的提示
						endLabels.setRefreshingLabel("没有更多");// 刷新时
						endLabels.setReleaseLabel("没有更多");// 下来达到一定距离时，显示的提示
						endLabels.setLoadingDrawable(new ColorDrawable());
						refreshListView.onRefreshComplete();
					}
				}
			}
			@Override
			public void onFailure(String responseString, String exceptionString) {
				L.d(TAG, "onFailure::" + exceptionString);
				T.showMsgS(activity, exceptionString);
			}
			@Override
			public void onFinish() {
				refreshListView.onRefreshComplete();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * Handles responses the same way as refreshData, but fetches the parties of userId through
	 * UserAPI and sends no type.
	 */
	private void refreshMyData() {
		UserAPI.getActivity(getActivity(), userId, baseId, new ResponseHandler() {
			@Override
			public void onStart() {
				if (progress != null && !progress.isShowing()) {
					progress.show();
				}
				super.onStart();
			}
			@Override
			public void onSuccess(String responseString) {
				if (TextUtils.isEmpty(responseString)) {
					refreshListView.onRefreshComplete();
				} else {
					if (baseId == 0 && partys.size() != 0) {
						partys.clear();
						adapter.notifyDataSetChanged();
					}
					List<Party> datas = JSON.parseArray(responseString, Party.class);
					if (datas != null && datas.size() > 0) {
						partys.addAll(datas);
						adapter.notifyDataSetChanged();
					} else {
						ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
						endLabels.setPullLabel("没有更多");// 刚下拉时，显示的提示
						endLabels.setRefreshingLabel("没有更多");// 刷新时
						endLabels.setReleaseLabel("没有更多");// 下来达到一定距离时，显示的提示
						endLabels.setLoadingDrawable(new ColorDrawable());
						refreshListView.onRefreshComplete();
					}
				}
			}
			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgS(getActivity(), exceptionString);
			}
			@Override
			public void onFinish() {
				refreshListView.onRefreshComplete();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}
	@Override
	protected void setListener() {
		refreshListView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(itemListener);
	}
	@Override
	protected void onViewClick(View v) {
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration in initData. The receiver is registered on the activity, so
		// it must be removed here.
		activity.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			switch (action) {
			// Removes the item recorded by the last click. If that index is no longer in range,
			// the list is left unchanged.
			case "com.belvora.chemahe.action.PARTY_DELETE":
				if (isValidIndex(index)) {
					partys.remove(index);
				}
				adapter.notifyDataSetChanged();
				break;
			
			// Where the new party is inserted depends on the list size and on the type of the last
			// item. An empty list simply gets it at position 0.
			case "com.belvora.chemahe.action.PARTY_PUBLISH_SUCCESS":
				Party p = (Party) intent.getSerializableExtra("party");
				if (p == null) {
					break;
				}
				if (partys.size() == 0) {
					partys.add(0, p);
				} else {
					// When the size is a multiple of 20 and the last item is USER, the party is
					// placed before the first USER item. For example, with 40 items where the
					// first USER item is at 12, it goes in at 12. When the size is a multiple of
					// 20 but the last item is not USER, nothing is inserted.
					if (partys.size() % 20 == 0 && PartyType.USER.name().equalsIgnoreCase(partys.get(partys.size()-1).getType())) {
						for (int i=0; i< partys.size();i++) {
							if (PartyType.USER.name().equalsIgnoreCase(partys.get(i).getType())) {
								partys.add(i, p);
								break;
							}
						}
					} else if (partys.size() % 20 > 0) {
						// When the size is not a multiple of 20 and the last item is COMPNY, the
						// party is appended at the end. Otherwise it goes before the first USER
						// item. For example, with 25 items where the first USER item is at 5, it
						// goes in at 5.
						if (PartyType.COMPNY.name().equalsIgnoreCase(partys.get(partys.size()-1).getType())) {
							partys.add(partys.size(), p);
						} else {
							for (int i=0; i< partys.size();i++) {
								if (PartyType.USER.name().equalsIgnoreCase(partys.get(i).getType())) {
									partys.add(i, p);
									break;
								}
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case "com.belvora.chemahe.action.PARTY_COMMENT":
				// A missing "index" extra defaults to 0, so the first item's reply count would be
				// raised.
				int index1 = intent.getIntExtra("index", 0);
				if (isValidIndex(index1) && partys.get(index1) != null) {
					int replyCount = partys.get(index1).getReplyCount();
					partys.get(index1).setReplyCount(replyCount + 1);
				}
				adapter.notifyDataSetChanged();
				break;
			case "com.belvora.chemahe.action.SIGN_COMPLETE":
				int index2 = intent.getIntExtra("index", 0);
				if (isValidIndex(index2) && partys.get(index2) != null) {
					int baomCount = partys.get(index2).getCurrentParticipantsCount();
					partys.get(index2).setCurrentParticipantsCount(baomCount + 1);
					partys.get(index2).setHasParticipant(true);
				}
				adapter.notifyDataSetChanged();
				break;
			// Marks the party as REG_STOPPED only when the current user founded it.
			case "com.belvora.chemahe.action.CANCEL_PARTY" :
				int cancel_position = intent.getIntExtra("index", 0);
				// The current uid is read again on each broadcast rather than cached at start.
				myId = UserManager.getInstance().getUid(activity);
				if (isValidIndex(cancel_position) && partys.get(cancel_position) != null
						&& myId == partys.get(cancel_position).getFounderId()) {
					partys.get(cancel_position).setStatus("REG_STOPPED");
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Guards every index-based update, because a broadcast's index may be outside the current
	 * list.
	 */
	private boolean isValidIndex(int i) {
		return partys != null && i >= 0 && i < partys.size();
	}
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.belvora.chemahe.action.PARTY_DELETE");
		myIntentFilter.addAction("com.belvora.chemahe.action.PARTY_PUBLISH_SUCCESS");
		myIntentFilter.addAction("com.belvora.chemahe.action.PARTY_COMMENT");
		myIntentFilter.addAction("com.belvora.chemahe.action.SIGN_COMPLETE");
		myIntentFilter.addAction("com.belvora.chemahe.action.CANCEL_PARTY");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}
