/*
 * Screen for writing a comment on a moment, or a reply to an existing comment, and sending it.
 * initData takes the post id and, for replies, the target comment and author from intent extras. A
 * TextWatcher caps input at MAX_WORDS. post() checks the form, calls MomentAPI.replay, and on
 * success builds a PostReplyInfo from the signed-in user's profile and the Location header. It
 * then sends that object in a MOMENT_COMMENT broadcast, which MomentCommentsFragment inserts at
 * the top of its list.
 */
package com.belvora.chemoo.ui.discover.moment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.KeyBoardUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostReplyInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CommonDialog;

import cz.msebera.android.httpclient.Header;

public class MomentCommentsPublishActivity extends TitleActivity {

	/**
	 * Character cap shown as "len/140" and enforced by truncation in the watcher.
	 */
	private static final int MAX_WORDS = 140;
	private long postId;
	private long targetId;
	private long repliedId;
	private String targetTypeId;
	/**
	 * Set only when the screen was opened from an existing reply; copied into the local reply
	 * object only when flag is true.
	 */
	private String repliedNick;

	private String content;
	private EditText contentEt;
	private TextView countTv;
	private int index;
	private UserLogin userLogin;
	private UsersInfo userInfo;
	
	private boolean flag;
	public static final String KEY_EXTRA_FLAG = "key_extra_flag";

	@Override
	protected int getContentResId() {
		return R.layout.activity_comment_publish;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setRigthText(R.string.post);

		contentEt = (EditText) findView(R.id.comment_contentEt);
		countTv = (TextView) findView(R.id.comment_countTv);

		KeyBoardUtil.toggleKeyBoard(this);		
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		setTitleText("评论");
		// Missing id extras default to -1. targetTypeId is the name of a PostReplyInfo.ReplyType
		// constant when the screen is opened from MomentCommentsFragment.
		postId = intent.getLongExtra("key_extra_postid", -1);
		index = intent.getIntExtra("index", 0);
		userLogin = UserManager.getInstance().parseUserLogin(this);
		userInfo = UserManager.getInstance().parseUserInfo(this);
		
		targetId = intent.getLongExtra("TARGET_ID", -1);
		targetTypeId = intent.getStringExtra("reply_type");
		
		repliedId = intent.getLongExtra("REPLY_ID", -1);
		repliedNick = intent.getStringExtra("TARGET_NAME");
		flag = intent.getBooleanExtra(KEY_EXTRA_FLAG, false);
	}

	@Override
	protected void setListener() {
		contentEt.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Pasting past the cap, e.g. 150 chars, cuts the text to 140 and moves the cursor to
			// the end. The setText call fires this method again with length 140, which is not over
			// the cap, so it does not loop.
			int len = s.length();
			countTv.setText(len + "/" + MAX_WORDS);
			if (len > MAX_WORDS) {
				T.showMsgL(MomentCommentsPublishActivity.this, "您输入的内容超过限制");
				contentEt.setText(s.subSequence(0, MAX_WORDS));
				contentEt.setSelection(MAX_WORDS);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	protected void onLeftClick(View leftTv) {
		// Only text that is non-blank after trimming triggers the discard confirmation. Otherwise
		// the keyboard is closed and the screen finishes directly.
		String text = contentEt.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			showDialog();
		} else {
			KeyBoardUtil.closeKeyBoard(this);
			finish();
		}
	}

	

	private void showDialog() {
		CommonDialog dialog = new CommonDialog(this, "您的评论尚未发布，确认返回吗", "返回",
				new CommonDialog.DialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						KeyBoardUtil.closeKeyBoard(MomentCommentsPublishActivity.this);
						finish();
					}
				}, "取消", null);
		dialog.show();
	}
	
	@Override
	protected void onRightClick(View rigthTv) {
		post();
	}

	private void post() {
		hideSoftInput();
		// checkForm also stores the trimmed text in content. The request and the local
		// PostReplyInfo both read that field, so it must run first.
		if (checkForm()) {
			MomentAPI.replay(this, postId, targetId, targetTypeId , content,new ResponseHandler() {
				@Override
				public void onStart() {
					// The shared progress dialog is shown for the request's lifetime and dismissed
					// in onFinish.
					if (!progress.isShowing()) {
						progress.show();
					}

				}

				@Override
				public void onSuccess(String responseString) {
					T.showMsgS(MomentCommentsPublishActivity.this, "评论成功");
					Header[] headers = getHeaders();
					String loc = "";
					for(Header h : headers){
						if("Location".equalsIgnoreCase(h.getName())){
							loc = h.getValue();
							break;
						}
					}
					
					if(userInfo!=null){
						PostReplyInfo pi = new PostReplyInfo();
						// The new comment id is the last path segment of the Location header, e.g.
						// ".../replies/812" gives 812. Without a "/" the id stays unset on the
						// local object.
						if(loc.contains("/")){
			    			String id = loc.substring(loc.lastIndexOf("/")+1);
			    			pi.setId(Long.parseLong(id));
			    		}
						pi.setPostId(postId);
						pi.setReplierId(userInfo.getId());
						pi.setReplierGender(userInfo.getGender());
						pi.setReplierBirthday(userInfo.getBirthday());
						pi.setReplyType(targetTypeId);
						pi.setReplierAvatar(userInfo.getAvatarFile());
						pi.setReplierNickname(userInfo.getNickname());
						pi.setReplyContent(content);
						pi.setCreateTime(System.currentTimeMillis());
						// The replied person is filled in only when the screen was opened from an
						// existing reply.
						if(flag){
							pi.setRepliedPersonId(repliedId);
							pi.setRepliedPersonNickname(repliedNick);
						}
			    		Intent intent = new Intent();
			    		intent.setAction("com.belvora.chemahe.action.MOMENT_COMMENT");
			    		intent.setPackage(getPackageName());
			    		intent.putExtra("data", pi);
			    		// The receiver in MomentCommentsFragment reads only "data". Index is
			    		// passed through from the launching intent, defaulting to 0.
			    		intent.putExtra("index", index);
						sendBroadcast(intent);
					}
					// Finishes after success even when no profile was loaded and so no broadcast
					// went out.
					finish();
				}

				@Override
				public void onFailure(String responseString,
						String exceptionString) {
					T.showMsgS(MomentCommentsPublishActivity.this, "评论失败");
				}

				@Override
				public void onFinish() {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}
			});
		}
	}
	

	private boolean checkForm() {
		boolean res = false;
		content = contentEt.getText().toString().trim();
		// Empty input is reported first. Non-empty text containing emoji is rejected before any
		// request is made.
		if (TextUtils.isEmpty(content)) {
			T.showMsgL(this, "内容不能为空");
		} else if (StringUtil.containsEmoji(content)) {
			T.showMsgS(this, "内容不能有表情符号");
		} else {
			res = true;
		}

		return res;
	}
	
	@Override
	protected void onStop() {
		hideSoftInput();
		super.onStop();
	}

}
