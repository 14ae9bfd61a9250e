/*
 * Shows the logged-in user's followed users in a pull-to-refresh list, loaded page by page from
 * UserAPI.getFollow. initData reads the invite flag and game category from the arguments, binds
 * the adapter to the follows list and sends the first request. Pull-down and reload reset the
 * baseId cursor to 0, while pull-up sets it to the last loaded item's base id. Each response
 * either replaces the shared follows list (cursor 0) or extends it, and onFinish decides whether
 * the empty-state view appears. Tapping a row either picks that user as an invited rival or opens
 * their profile.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.game.MatchingActivity;
import com.belvora.chemoo.ui.message.adapter.ContactsAdapter;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.vo.GameRival;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView refreshListView;
	private ListView lv;
	private ContactsAdapter adapter;
	private UserLogin userLogin;
	/**
	 * Stays 0 when no login can be parsed, and the request is still sent with that value.
	 */
	private long myId;
	private List<UsersInfo> follows;
	/**
	 * Paging cursor sent with each request; 0 makes onSuccess clear the list before adding, while
	 * pull-up sets it from the last item so results are appended.
	 */
	private long baseId;
	/**
	 * When true, a tap sends the chosen user to MatchingActivity as a rival instead of opening
	 * their profile.
	 */
	private boolean isInviteFriend;
	private GameCategory category;
	private int index; //点击的friend item index

	@Override
	protected int getLayoutResId() {
		return R.layout.refresh_listview;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
		refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setDividerDrawable(new ColorDrawable());
		lv = refreshListView.getRefreshableView();
		errorView.bindView(refreshListView);
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		if(arguments != null){
			isInviteFriend = arguments.getBoolean("Is_Invite_Friend");
			category = (GameCategory) arguments.getSerializable("key_extra_category");
		}
		
		userLogin = UserManager.getInstance().parseUserLogin(activity);
		if (userLogin != null) {
			myId = userLogin.getId();
		}
		
		follows = new ArrayList<UsersInfo>();
		// The adapter wraps the same list object that onSuccess clears and fills, so
		// notifyDataSetChanged is enough to refresh the rows; lv must already be set by initView.
		adapter = new ContactsAdapter(activity, follows);
		lv.setAdapter(adapter);
		
		requestData();
	}
	
	@Override
	public void onReload() {
		super.onReload();
		baseId = 0;
		requestData();
	}
	
	private void requestData(){
		UserAPI.getFollow(activity, myId, baseId, new ResponseHandler(){
			@Override
			public void onStart() {
				errorView.hide();
				if(progress != null && !progress.isShowing()){
					progress.show();
				}
				super.onStart();
			}
			
			@Override
			public void onSuccess(String responseString) {
				if(TextUtils.isEmpty(responseString)){
					refreshListView.onRefreshComplete();
				} else {
					// Only a fresh load (cursor 0) drops old rows, so a pull-down on a list of 20
					// replaces them, while a pull-up keeps them and appends.
					if(baseId == 0 && follows.size() != 0){
						follows.clear();
						adapter.notifyDataSetChanged();
					}
					
					List<UsersInfo> datas = JSON.parseArray(responseString, UsersInfo.class);
					if(datas != null && datas.size() > 0){
						follows.addAll(datas);
						adapter.notifyDataSetChanged();
					}else {
						// An empty page marks the end: the pull-up footer labels all say there are
						// no more follows and its spinner is blanked, until onPullDownToRefresh
						// restores them.
						ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
				    	loadingLayoutProxy.setPullLabel("没有更多关注的人");
				    	loadingLayoutProxy.setRefreshingLabel("没有更多关注的人");
				        loadingLayoutProxy.setReleaseLabel("没有更多关注的人");
				        loadingLayoutProxy.setLoadingDrawable(new ColorDrawable());
						refreshListView.onRefreshComplete();
					}
				}
			}
			
			// Failures do nothing here; onFinish still ends the refresh, hides the progress dialog
			// and may show the empty view.
			@Override
			public void onFailure(String responseString, String exceptionString) {}
			
			@Override
			public void onFinish() {
				refreshListView.onRefreshComplete();
				if(progress != null && progress.isShowing()){
					progress.dismiss();
				}
				// 显示数据为空的提示信息
				if(follows == null || follows.size() == 0){
					// With a connection, the empty list means no follows, so the no-friend image
					// and reason are set and the action is hidden; without one the error view
					// keeps its current content.
					if(NetworkUtil.checkNetwork(activity)){
						errorView.setImg(R.drawable.no_friend);
						errorView.setReason(R.string.no_follow);
						errorView.setOperationVisibility(false);
					}
					errorView.show();
				}
			}
		});
	}

	@Override
	protected void setListener() {
		lv.setOnItemClickListener(itemListener);
		refreshListView.setOnRefreshListener(this);
	}

	@Override
	protected void onViewClick(View v) {}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the pull-up loading layout and restores the labels and rotate drawable that an
		// empty page may have replaced.
		ILoadingLayout loadingLayoutProxy = refreshListView.getLoadingLayoutProxy(false, true);
    	loadingLayoutProxy.setPullLabel("向上拉动加载更多");
    	loadingLayoutProxy.setRefreshingLabel("加载中");
        loadingLayoutProxy.setReleaseLabel("松开可以加载更多");
        Drawable drawable = getResources().getDrawable(R.drawable.pull_refresh_default_ptr_rotate);
        loadingLayoutProxy.setLoadingDrawable(drawable);
        
        baseId = 0;
		requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With an empty list the cursor falls back to 0, so a pull-up then behaves like a fresh
		// load.
		baseId = follows.isEmpty() ? 0 : follows.get(follows.size() - 1).getBaseId();
		requestData();
	}
	
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is one ahead of the follows index, so position 1 maps to
			// follows[0].
			index = position - 1;
			UsersInfo follow = follows.get(index);
			GameRival rivalItem = new GameRival();
			rivalItem.setAvatarFile(follow.getAvatarFile());
			rivalItem.setUserType(GameAPI.GameUserType.Noamal.getType());
			rivalItem.setNickname(follow.getNickname());
			rivalItem.setUsername(follow.getUsername());
			rivalItem.setId(follow.getId());
			long userId = follow.getId();
			
			if(isInviteFriend) {
				Intent intent = new Intent(activity, MatchingActivity.class);
				intent.putExtra("Is_Invite_Friend", isInviteFriend);
				intent.putExtra("RivalUserInfo", rivalItem);
				intent.putExtra("key_extra_category", category);
				startActivity(intent);
				// The host activity is finished after matching starts, so leaving matching does
				// not return to this list.
				activity.finish();
			} else {
				Intent intent = new Intent(activity, OthersInfoActivity.class);
				intent.putExtra("userid", userId);
				activity.startActivity(intent);
			}
		}
	};
	
}
