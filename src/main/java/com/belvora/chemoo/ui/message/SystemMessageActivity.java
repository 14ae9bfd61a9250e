/*
 * Lists system messages from UserAPI.getSystemMessage in a pull-to-refresh list and opens a tapped
 * one in SystemMessageDetailActivity. The adapter wraps the shared msgs list that each response
 * fills, and the baseId cursor decides whether a response replaces the list or extends it.
 * Pull-down and reload reset the cursor to 0, and pull-up sets it to the id of the last loaded
 * message. After every request onFinish shows the empty-state view if the list is still empty.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.message.adapter.SystemMessageAdapter;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.SystemMessage;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends TitleActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Extra key under which the tapped message is passed to SystemMessageDetailActivity, which
	 * reads it back with this same constant.
	 */
	public static final String KEY_EXTRA_MESSAGE = "KEY_EXTRA_MESSAGE";

	private PullToRefreshListView refreshListView;

	private ListView lv;

	private SystemMessageAdapter msgAdapter;

	private List<SystemMessage> msgs = new ArrayList<SystemMessage>();
	
	/**
	 * Starts at -1, so the first request sends -1 and skips the clear step, which only runs for
	 * cursor 0; later resets use 0.
	 */
	private long baseId = -1;
	
	@Override
	protected int getContentResId() {
		return R.layout.view_refresh_list;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
		lv = refreshListView.getRefreshableView();
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
		lv.setDividerHeight(1);
		errorView.bindView(refreshListView);
		
	}
	
	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		//设置图标
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("小秘书");
		// 获得数据
		requestRecords();

		// The request is started before this adapter is created; the adapter is set on the same
		// msgs list that the response fills.
		msgAdapter = new SystemMessageAdapter(this, msgs);
		refreshListView.setAdapter(msgAdapter);
	}
	
	private void requestRecords() {
		UserAPI.getSystemMessage(this, baseId, new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				errorView.hide();
				if (progress != null && !progress.isShowing()) {
					progress.show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

				refreshListView.onRefreshComplete();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				// With a connection, an empty list is shown as a text-only no-messages notice with
				// no image or action; otherwise the error view appears with the content it already
				// holds.
				if(msgs == null || msgs.size() == 0){
					if(NetworkUtil.checkNetwork(SystemMessageActivity.this)){
						errorView.setImgVisibility(false);
						errorView.setReason(R.string.no_msg);
						errorView.setOperationVisibility(false);
					}
					errorView.show();
				}
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				// 显示无消息
				T.showMsgS(SystemMessageActivity.this, "暂无消息");
			}

			@Override
			public void onSuccess(String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					// Cursor 0 means a pull-down or reload, so old messages are dropped before the
					// new page is added; a pull-up keeps them and appends.
					if (baseId == 0 && msgs.size() != 0) {
						msgs.clear();
					}

					List<SystemMessage> systemMessages = JSON.parseArray(responseString, SystemMessage.class);
					msgs.addAll(systemMessages);
					msgAdapter.notifyDataSetChanged();

				}
			}
		});
	}
	
	@Override
	protected void setListener() {
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onViewClick(View v) {
		
	}

	@Override
	public void onReload() {
		super.onReload();
		baseId = 0;
		requestRecords();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(SystemMessageActivity.this, SystemMessageDetailActivity.class);
		// The list position is one ahead of the msgs index, so position 1 opens msgs[0].
		intent.putExtra(KEY_EXTRA_MESSAGE, msgs.get(position - 1));
		startActivity(intent);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		baseId = 0;
		requestRecords();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With nothing loaded there is no last id to page from, so no request is sent and the pull
		// is ended 300 ms later.
		if (msgs == null || msgs.size() == 0) {
			refreshListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshListView.onRefreshComplete();
				}
			}, 300);
			return;
		}
		baseId = msgs.get(msgs.size() - 1).getId();
		requestRecords();
	}
	
}
