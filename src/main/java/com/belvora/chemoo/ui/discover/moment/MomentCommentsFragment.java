/*
 * Shows the replies to one moment post as a list and keeps that list in step with broadcasts from
 * the rest of the app. initData reads the post id, binds the adapter and does the first load, then
 * registers a receiver; onDestroy unregisters it. refreshData asks MomentAPI for replies after
 * baseId and appends them. The receiver resets or advances baseId before reloading, or puts a
 * freshly published comment at the top. After each change the list is measured and the height goes
 * to an optional listener.
 */
package com.belvora.chemoo.ui.discover.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.ui.base.BaseFragment;
import com.belvora.chemoo.ui.discover.moment.adapter.MomentCommentsAdapter;
import com.belvora.chemoo.util.DialogHelper;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostReplyInfo;
import com.belvora.chemoo.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MomentCommentsFragment extends BaseFragment {

	private long postId;
	/**
	 * Cursor passed to getReply. It is 0 on the first load, -1 after a full reset, or the id of
	 * the last loaded reply when paging.
	 */
	private long baseId;
	private List<PostReplyInfo> replys;
	private MomentCommentsAdapter adapter;
	private ListView listView;
	private OnMomentCommentsChangeListener momentCommentsChangeListener;
	
	public void setOnMomentCommentsChangeListener(OnMomentCommentsChangeListener momentCommentsChangeListener){
		this.momentCommentsChangeListener = momentCommentsChangeListener;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.view_common_list;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		listView = (ListView) findView(R.id.common_listview);
		errorView.bindView(listView);
	}

	@Override
	protected void initData(Bundle extras, Bundle savedInstanceState) {
		postId = extras.getLong("key_extra_postid");
		replys = new ArrayList<PostReplyInfo>();
		// The adapter is built on this same list object, so appending to replys and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new MomentCommentsAdapter(activity, replys);
		listView.setAdapter(adapter);
	
		refreshData();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvora.chemahe.action.REFRESH_COMMENT");
		filter.addAction("com.belvora.chemahe.action.MOMENT_COMMENT");
		// From API 33 (TIRAMISU) a receiver for app-specific actions must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}
	
	private void refreshData(){
		MomentAPI.getReply(activity, postId, baseId, new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				errorView.hide();
			}
			@Override
			public void onSuccess(String responseString) {
				// Parsed replies are appended and never replace the list, so a full reload depends
				// on the receiver clearing replys first.
				if (!TextUtils.isEmpty(responseString)) {
					List<PostReplyInfo> datas = JSON.parseArray(responseString, PostReplyInfo.class);
					replys.addAll(datas);
					adapter.notifyDataSetChanged();
					
					// The list is resized to fit all its rows, so a host that embeds this list in
					// a scrolling layout receives the new pixel height.
					if(momentCommentsChangeListener!=null){
						int height = CustomListView.setListViewHeightBasedOnChildren(listView);
						L.d("TTAG", MomentCommentsFragment.class.getSimpleName() + " Height::" + height);
						momentCommentsChangeListener.onMomentCommentsChange(height);
					}
					
				}
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
			}

			@Override
			public void onFinish() {
				// Sent on success and on failure alike, so whatever started the refresh can stop
				// its loading indicator; setPackage keeps it inside this app.
				Intent completeIntent = new Intent("com.belvora.chemahe.action.REFRESH_COMPLETE");
				completeIntent.setPackage(activity.getPackageName());
				activity.sendBroadcast(completeIntent);
				if(replys == null || replys.size() == 0){
					// With a network the error view is turned into a plain "no comments yet"
					// message with no image or action. Without one it is shown as already
					// configured.
					if (NetworkUtil.checkNetwork(activity)) {
						errorView.setImgVisibility(false);
						errorView.setReason("还没有评论");
						errorView.setOperationVisibility(false);
					}
					errorView.show();
				}
			}
		});
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(itemListener );
	}

	/**
	 * Tapping a reply opens the publish screen as an answer to that reply. The extra keys match
	 * the ones MomentCommentsPublishActivity.initData reads, and the true flag makes it record who
	 * is being replied to.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			UserManager userManager = UserManager.getInstance();
			if (userManager.isLogin(getActivity())) {
				PostReplyInfo reply = replys.get(position);
				Intent intent = new Intent(getActivity(),MomentCommentsPublishActivity.class);
				intent.putExtra("key_extra_postid", reply.getPostId());
				intent.putExtra("TARGET_ID", reply.getId());
				intent.putExtra("REPLY_ID", reply.getReplierId());
				intent.putExtra("TARGET_NAME", reply.getReplierNickname());
				intent.putExtra("reply_type", PostReplyInfo.ReplyType.REPLY.name());
				intent.putExtra(MomentCommentsPublishActivity.KEY_EXTRA_FLAG, true);
				startActivity(intent);
			}else{
				DialogHelper.promptShouldLogin(getActivity());
			}			
			
		}
	};

	@Override
	protected void onViewClick(View v) {

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is treated as a plain reload without clearing. baseId -1 is the same
			// value mode 0 uses.
			if(intent == null){
				baseId = -1;
				refreshData();
			}else{
				
				String action = intent.getAction();
				if("com.belvora.chemahe.action.REFRESH_COMMENT".equals(action)){
					int mode = intent.getIntExtra("refresh_mode", 0);
					// Mode 0 clears and reloads from the start. Mode 1 keeps the rows and asks for
					// those after the last one, e.g. last id 57 gives baseId 57. Any other mode
					// reloads with baseId unchanged.
					if(mode==0){
						replys.clear();
						baseId = -1;
					}else if(mode==1){
						if(replys!=null && replys.size()>0){
							baseId = replys.get(replys.size()-1).getId();
						}else{
							baseId = -1;
						}
					}
					refreshData();
				}else if("com.belvora.chemahe.action.MOMENT_COMMENT".equals(action)){
					// The comment built locally by MomentCommentsPublishActivity after a
					// successful post is inserted at index 0, so it shows without a server round
					// trip.
					PostReplyInfo pi = (PostReplyInfo) intent.getSerializableExtra("data");
					replys.add(0,pi);
					adapter.updateDatas(replys);
					
					if(momentCommentsChangeListener!=null){
						int height = CustomListView.setListViewHeightBasedOnChildren(listView);
						L.d("TTAG", MomentCommentsFragment.class.getSimpleName() + " Height::" + height);
						momentCommentsChangeListener.onMomentCommentsChange(height);
					}
					
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		activity.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	 public interface OnMomentCommentsChangeListener {
	        public void onMomentCommentsChange(int height);
    }
}
