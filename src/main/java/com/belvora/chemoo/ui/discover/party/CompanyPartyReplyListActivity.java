/*
 * Shows the comments on a company party in a pull-to-refresh list, and lets the user post a new
 * comment or reply to one. initData reads the party from the intent and calls requestData, which
 * fetches one page after baseId and appends the parsed replies to the list behind the adapter.
 * Pulling down clears the list and reloads from zero, and pulling up pages on from the last
 * reply's id. The reply button and item clicks both open PartyCommentsPublishActivity for a
 * result; each reply it returns goes to the top of the list and into newReplies, which is handed
 * back to the caller on leaving.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.discover.party.adapter.CompanyPartyReplyAdapter;
import com.belvora.chemoo.util.DialogHelper;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.NetworkUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.PartyReply;
import com.belvora.chemoo.widget.ErrorView;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 企业活动评论列表
 */
public class CompanyPartyReplyListActivity extends TitleActivity implements
		PullToRefreshBase.OnRefreshListener2 {

	/**
	 * 点击回复传递的请求参数
	 */
	public static final int REQUEST_CODE_REPLY = 0x110;

	/** 返回时传回新增的评论列表 */
	public static final String KEY_EXTRA_NEW_REPLIES = "NewRepLIES";

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private TextView replyTv; // 发布评论的按钮

	private Party party;
	private long partyId;

	/**
	 * Backs the adapter directly, so every change is followed by notifyDataSetChanged; loaded
	 * pages are appended at the end, and replies posted here are inserted at index 0.
	 */
	private ArrayList<PartyReply> replies = new ArrayList<>();
	/**
	 * Holds only the replies posted from this screen, newest first, and is returned under
	 * KEY_EXTRA_NEW_REPLIES when leaving.
	 */
	private List<PartyReply> newReplies = new ArrayList<>(); // 新增的评论
	private CompanyPartyReplyAdapter adapter;
	/**
	 * Paging cursor sent with each request: 0 for the first page, otherwise the id of the last
	 * reply already loaded.
	 */
	private long baseId;

	@Override
	protected int getContentResId() {
		return R.layout.activity_company_party_reply;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("所有评论");
		setLeftIcon(R.drawable.titlebar_icon_back);
		replyTv = (TextView) findView(R.id.company_party_reply);
		refreshListView = (PullToRefreshListView) findView(R.id.refresh_listView);
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		listView = refreshListView.getRefreshableView();
		// Image loading pauses during a fling (third argument true) but not during a plain scroll.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		errorView.bindView(refreshListView);
	}

	private long myId;

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		myId = UserManager.getInstance().getUid(this);
		party = (Party) intent.getSerializableExtra("party");
		// Without a party extra, partyId stays 0 and the adapter receives null.
		if (party != null) {
			partyId = party.getId();
		}
		adapter = new CompanyPartyReplyAdapter(this, replies, party);
		listView.setAdapter(adapter);
		requestData();
	}

	private void requestData() {
		PartyAPI.getComment(this, partyId, baseId, PartyAPI.PartyType.COMPNY,
				new ResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						errorView.hide();
						if (progress != null && !progress.isShowing()) {
							progress.show();
						}
					}

					@Override
					public void onSuccess(String content) {
						if (TextUtils.isEmpty(content)) {
							// An empty body only ends the refresh and leaves the list and the
							// footer labels as they are.
							refreshListView.onRefreshComplete();
						} else {
							List<PartyReply> datas = null;
							// A parse failure is only logged and leaves datas null, so it is
							// handled like an empty page below.
							try {
								datas = JSON.parseArray(content,
										PartyReply.class);
							} catch (Exception e) {
								e.printStackTrace();
							}

							// An empty page counts as the end: every pull-up footer label switches
							// to a "no more comments" text, and its loading icon is replaced by an
							// empty drawable.
							if (datas == null || datas.size() <= 0) {
								ILoadingLayout loadingLayoutProxy = refreshListView
										.getLoadingLayoutProxy(false, true);
								loadingLayoutProxy
										.setPullLabel("没有更多评论内容");
								loadingLayoutProxy
										.setRefreshingLabel("没有更多评论内容");
								loadingLayoutProxy
										.setReleaseLabel("没有更多评论内容");
								loadingLayoutProxy
										.setLoadingDrawable(new ColorDrawable());
								refreshListView.onRefreshComplete();
							} else {
								// baseId is not updated here; the next pull-up reads it from the
								// list's last element.
								replies.addAll(datas);
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(String content, String error) {

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the refresh indicator
						// and the progress dialog are cleared here.
						refreshListView.onRefreshComplete();
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						// With nothing to show, the error view takes the list's place; when the
						// network is up, it is styled as an empty-comments prompt with a publish
						// action.
						if (replies == null || replies.size() == 0) {
							if (NetworkUtil
									.checkNetwork(CompanyPartyReplyListActivity.this)) {
								errorView.setImg(R.drawable.no_friend);
								errorView.setImgVisibility(false);
								errorView
										.setReason(R.string.no_comment);
								errorView.setOperation(R.string.come_to_publish);
								errorView
										.setOnReloadListener(new ErrorView.OnReloadListener() {
											@Override
											public void onReload() {
												onViewClick(replyTv);
											}
										});
							}
							errorView
									.setOnReloadListener(CompanyPartyReplyListActivity.this);
							errorView.show();
						}
					}
				});
	}

	@Override
	protected void setListener() {
		replyTv.setOnClickListener(this);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setOnItemClickListener(itemListener);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.company_party_reply:
			// 评论
			if (!UserManager.getInstance().isLogin(this)) {
				// Guests only get a login prompt; the publish screen opens only for logged-in
				// users.
				DialogHelper.promptShouldLogin(this);
				return;
			}
			Intent intent = new Intent(this, PartyCommentsPublishActivity.class);
			// No target extras are sent, so the publish screen treats this as a top-level comment.
			intent.putExtra("partyType", PartyAPI.PartyType.COMPNY);
			intent.putExtra("party", party);
			startActivityForResult(intent, REQUEST_CODE_REPLY);
			break;
		}
	}

	@Override
	public void onReload() {
		super.onReload();
		requestData();
	}

	/** 点击评论回复评论 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!UserManager.getInstance().isLogin(
					CompanyPartyReplyListActivity.this)) {
				DialogHelper
						.promptShouldLogin(CompanyPartyReplyListActivity.this);
				return;
			}
			// Positions run one ahead of replies, so position 1 maps to replies[0].
			PartyReply reply = replies.get(position - 1);

			Intent intent = new Intent(CompanyPartyReplyListActivity.this,
					PartyCommentsPublishActivity.class);
			// TARGET_ID is the replied comment's id and REPLY_ID its author's id; flag true makes
			// the publish screen copy these onto the reply it returns.
			intent.putExtra("TARGET_ID", reply.getId());
			intent.putExtra("REPLY_ID", reply.getReplierId());
			intent.putExtra("TARGET_NAME", reply.getReplierNickname());
			intent.putExtra("party", party);
			intent.putExtra("flag", true);
			startActivityForResult(intent, REQUEST_CODE_REPLY);
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Restarts paging from the first page, clearing the current rows before the request so the
		// new results are not appended to old data.
		baseId = 0;
		if (replies != null) {
			replies.clear();
			adapter.notifyDataSetChanged();
		}
		requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Does nothing on an empty list; otherwise, with the last loaded reply at id 57, the next
		// request passes baseId 57.
		if (replies != null && replies.size() > 0) {
			baseId = replies.get(replies.size() - 1).getId();
			requestData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_REPLY:
			PartyReply reply = (PartyReply) data.getSerializableExtra("data");
			// The posted reply appears at the top at once, with no reload, and the same object is
			// queued in newReplies for the caller.
			replies.add(0, reply);
			adapter.notifyDataSetChanged();
			newReplies.add(0, reply);
			break;
		}
	}

	@Override
	protected void onLeftClick(View leftTv) {
		Intent intent = new Intent();
		// Both exits return RESULT_OK with newReplies, even when it is empty.
		intent.putExtra(KEY_EXTRA_NEW_REPLIES, (Serializable) newReplies);
		setResult(RESULT_OK, intent);
		super.onLeftClick(leftTv);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra(KEY_EXTRA_NEW_REPLIES, (Serializable) newReplies);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

}
