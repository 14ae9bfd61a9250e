/*
 * Lets a user write a comment of at most 140 characters on a company party, or a reply to an
 * existing comment, and posts it. initData reads the party and the optional reply-target extras.
 * The right title button runs checkForm and then post, which sends the trimmed text, the party id
 * and the target ids to the company-activity reply endpoint. On success it builds a PartyReply
 * locally from the current user's profile and returns it under "data" with RESULT_OK. Leaving with
 * unsent text asks for confirmation first.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.KeyBoardUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.PartyReply;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CommonDialog;
import com.loopj.android.http.RequestParams;

import java.util.Date;

/**
 * 评论发布
 *
 */
public class PartyCommentsPublishActivity extends TitleActivity implements
		TextWatcher {

	/** 发送者类型 */
	public static final String KEY_EXTRA_SENDER_TYPE = "key_extra_sender_type";
	public static final String KEY_EXTRA_POSTID = "key_extra_postId";

	/** 评论最大字数 */
	private static final int MAX_WORDS = 140;

	private EditText contentEt;
	private TextView countTv;

	private UserLogin userLogin;
	private UsersInfo userInfo;
	private String senderType;
	private Party party;
	private int replyCount;
	private long partyId;
	private int index;
	private long replyId;

	@Override
	protected int getContentResId() {
		return R.layout.activity_comment_publish;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("评论");
		setLeftIcon(R.drawable.titlebar_icon_back);
		setRigthText(R.string.post);
		contentEt = (EditText) findView(R.id.comment_contentEt);
		countTv = (TextView) findView(R.id.comment_countTv);
		KeyBoardUtil.toggleKeyBoard(this);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		index = intent.getIntExtra("index", 0);
		senderType = intent.getStringExtra(KEY_EXTRA_SENDER_TYPE);
		party = (Party) intent.getSerializableExtra("party");
		if (party != null) {
			replyCount = party.getReplyCount();
			partyId = party.getId();
		}

		// 回复某条评论时传入的参数
		replyId = intent.getLongExtra("REPLY_ID", -1l);
		// Each target extra defaults to -1 when absent, as for a top-level comment, and is still
		// sent unchanged as targetId and repliedPersonId.
		targetReplyId = intent.getLongExtra("TARGET_ID", -1l);
		targetName = intent.getStringExtra("TARGET_NAME");
		partyType = (PartyAPI.PartyType) intent.getSerializableExtra("partyType");
		if (partyType == null) {
			// Without a partyType extra the company type is assumed, which covers the reply list's
			// item clicks, since they pass none.
			partyType = PartyAPI.PartyType.COMPNY;
		}
		// True only when the screen was opened to reply to a specific comment; it decides whether
		// target fields are copied onto the returned reply.
		flag = intent.getBooleanExtra("flag", false);
		userLogin = UserManager.getInstance().parseUserLogin(this);
		userInfo = UserManager.getInstance().parseUserInfo(this);
	}

	@Override
	protected void setListener() {
		contentEt.addTextChangedListener(this);
	}

	@Override
	protected void onViewClick(View v) {

	}

	private long targetReplyId;
	private String targetName;
	private PartyAPI.PartyType partyType;
	private boolean flag;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int len = s.length();
		countTv.setText(len + "/" + MAX_WORDS);
		// Over-long text is cut back and the cursor moved to the end. E.g. reaching 145 characters
		// shows "145/140"; setText then re-enters this method with 140 characters, the counter
		// becomes "140/140", and it stops because 140 is not over the limit.
		if (len > MAX_WORDS) {
			T.showMsgL(this, "您输入的内容超过限制");
			contentEt.setText(s.subSequence(0, MAX_WORDS));
			contentEt.setSelection(MAX_WORDS);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 点击返回键时，内容不为空显示弹出框，内容为空则关闭键盘并返回
	 */
	@Override
	protected void onLeftClick(View leftTv) {
		// Trimmed, so whitespace-only text counts as empty and leaves without asking.
		String content = contentEt.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			showDialog();
		} else {
			KeyBoardUtil.closeKeyBoard(this);
			super.onLeftClick(leftTv);
		}
	}

	private void showDialog() {
		String text = "您的评论尚未发布，确认返回吗";
		CommonDialog dialog = new CommonDialog(this, text, "返回",
				new CommonDialog.DialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						// Confirming discards the draft and finishes with no result; cancel has no
						// listener and only closes the dialog.
						KeyBoardUtil.closeKeyBoard(PartyCommentsPublishActivity.this);
						finish();
					}
				}, "取消", null);

		dialog.show();
	}

	@Override
	protected void onRightClick(View rigthTv) {
		super.onRightClick(rigthTv);
		post(partyType);
	}

	private void post(PartyAPI.PartyType partyType) {
		hideSoftInput();
		// checkForm also stores the trimmed text in content, which the request and the success
		// callback both read, so it must run first.
		if (checkForm()) {
			RequestParams params = new RequestParams();
			String url;
			params.put("id", partyId);
			params.put("content", content);
			params.put("targetId", targetReplyId);
			params.put("repliedPersonId", replyId);
			url = "http://api.partyapp.example/companyActivity/reply";
			CommonAPI.post(this, url, params, new ResponseHandler() {
				@Override
				public void onStart() {
					if (progress != null && !progress.isShowing()) {
						progress.show();
					}
					super.onStart();
				}

				@Override
				public void onFailure(String content, String error) {
					T.showMsgS(PartyCommentsPublishActivity.this,
							"评论失败");
				}

				@Override
				public void onFinish() {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					super.onFinish();
				}

				@Override
				public void onSuccess(String content) {
					T.showMsgS(PartyCommentsPublishActivity.this,
							"评论成功");
					// The new comment goes back to the detail page or the reply list under "data".
					PartyReply reply = new PartyReply();
					reply.setActivityId(partyId);
					// Qualified because the callback's own content parameter, the response body,
					// hides the field that holds the posted text.
					reply.setReplyContent(PartyCommentsPublishActivity.this.content);
					reply.setCreateTime(System.currentTimeMillis());
					// Without cached profile info, the reply is returned with no author fields
					// set.
					if (userInfo != null) {
						reply.setReplierId(userInfo.getId());
						reply.setReplierNickname(userInfo.getNickname());
						reply.setReplierAvatar(userInfo.getAvatarFile());
						reply.setReplierGender(userInfo.getGender());
						reply.setReplierBirthday(userInfo.getBirthday());
						reply.setReplierAge(TimeFormater.getAgeByBirthday(new Date(userInfo.getBirthday())));
					}
					if (flag) {
						reply.setTargetReplyId(targetReplyId);
						reply.setTargetReplierId(replyId);
						reply.setTargetReplierNickname(targetName);
					}
					// The caller receives this locally built reply, not one parsed from the server
					// response.
					setResult(RESULT_OK, new Intent().putExtra("data", reply));
					PartyCommentsPublishActivity.this.finish();
				}
			});
		}
	}

	private String content;

	private boolean checkForm() {
		boolean flag = true;
		content = contentEt.getText().toString().trim();
		// Empty text is rejected before the emoji check; either failure shows a toast and returns
		// false, so no request is sent.
		if (TextUtils.isEmpty(content)) {
			T.showMsgL(this, "内容不能为空");
			flag = false;
		} else if (StringUtil.containsEmoji(content)) {
			T.showMsgS(this, "内容不能有表情符号");
			flag = false;
		}
		return flag;
	}

}
