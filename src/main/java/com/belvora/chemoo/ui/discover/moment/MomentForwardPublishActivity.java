/*
 * Screen for forwarding a moment with the user's own text. initData takes the PostInfo to forward
 * and previews the post at the head of the chain: its root post when it has one, otherwise itself.
 * post() validates the text, calls MomentAPI.post with the forwarded post's id, and reads the new
 * post id from the Location header. It then sends a FORWARD_SUCCESS broadcast carrying a locally
 * built PostInfo, so other screens can show the forward at once.
 */
package com.belvora.chemoo.ui.discover.moment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.MomentAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.KeyBoardUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.PostInfo;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

public class MomentForwardPublishActivity extends TitleActivity {

	/**
	 * Length cap for the forward text; the counter starts at "0/500" in initView and the watcher
	 * truncates anything longer.
	 */
	private static final int MAX_WORDS = 500;
	private PostInfo post;
	private String content;
	private EditText contentEt;
	private TextView countTv;
	
	private View incView;
	private LinearLayout forwardLayout;
	private CircleImageView forwardAvatarIv;
	private TextView forwardNickTv, forwardContentTv;
	private String forwardAvatar, forwardNick, forwardContent;
	
	private UsersInfo userInfo;
	private UserLogin userLogin;
	
	public static final String KEY_EXTRA_DATA = "key_extra_data";
	
	@Override
	protected int getContentResId() {
		return R.layout.activity_forward_publish;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		
		incView =  (View) findView(R.id.layout_content);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setRigthText(R.string.post);

		// The text field and counter live inside the included layout_content view, so they are
		// looked up on incView rather than on the activity.
		contentEt = (EditText) incView.findViewById(R.id.comment_contentEt);
		countTv = (TextView) incView.findViewById(R.id.comment_countTv);
		
		forwardLayout = (LinearLayout) findView(R.id.layout_forward);
		forwardLayout.setVisibility(View.VISIBLE);
		forwardAvatarIv = (CircleImageView) findView(R.id.forward_avatar);
		forwardNickTv = (TextView) findView(R.id.forward_nick);
		forwardContentTv = (TextView) findView(R.id.forward_content);
		countTv.setText("0/" + MAX_WORDS);

		KeyBoardUtil.toggleKeyBoard(this);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		userLogin = UserManager.getInstance().parseUserLogin(this);
		userInfo = UserManager.getInstance().parseUserInfo(this);
		
		// The extra must be present; a missing PostInfo would fail at getRootPost. When forwarding
		// a forward, the preview shows the original author and text, not the intermediate post.
		post = (PostInfo) intent.getSerializableExtra(KEY_EXTRA_DATA);
		PostInfo rootPost = post.getRootPost();
		if(rootPost != null){
			forwardAvatar = rootPost.getPosterAvatar();
			forwardNick = rootPost.getPosterName();
			forwardContent = rootPost.getContent();
		}else{
			forwardAvatar = post.getPosterAvatar();
			forwardNick = post.getPosterName();
			forwardContent = post.getContent();
		}
		ImageLoader.getInstance().displayImage(forwardAvatar, forwardAvatarIv, CheMaHeApp.getAvatarOption());
		forwardNickTv.setText(forwardNick);
		forwardContentTv.setText(forwardContent);
		
	}

	@Override
	protected void setListener() {
		contentEt.addTextChangedListener(watcher);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same truncation as the comment screen: text over 500 is cut to 500, the cursor is
			// put at the end, and the repeated callback stays within the cap.
			int len = s.length();
			countTv.setText(len + "/" + MAX_WORDS);
			if (len > MAX_WORDS) {
				T.showMsgL(MomentForwardPublishActivity.this, "您输入的内容超过限制");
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
		String text = contentEt.getText().toString().trim();
		// Non-blank text asks for confirmation before discarding. Unlike the comment screen,
		// neither path closes the keyboard here.
		if (!TextUtils.isEmpty(text)) {
			showDialog();
		} else {
			finish();
		}
	}

	@Override
	protected void onRightClick(View rigthTv) {
		post();
	}

	private void showDialog() {
		CommonDialog dialog = new CommonDialog(this, "您的帖子尚未发布，确认返回吗", "返回",
				new CommonDialog.DialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						finish();
					}
				}, "取消", null);
		dialog.show();
	}
	
	private void post() {
		hideSoftInput();
		if (checkForm()) {
			// The request sends the direct parent's id, while the locally built object below uses
			// the root post for its preview.
			MomentAPI.post(this, content, post.getId(),new ResponseHandler() {
				@Override
				public void onSuccess(String responseString) {
					T.showMsgS(MomentForwardPublishActivity.this, "转发成功");
					Header[] headers = getHeaders();
					String loc = "";
					for(Header h : headers){
						if("Location".equalsIgnoreCase(h.getName())){
							loc = h.getValue();
							break;
						}
					}
					// The broadcast is sent only when the Location header contains "/" and both
					// user records were loaded. Its last segment, e.g. "/posts/930" giving 930,
					// becomes the new post's id.
					if(loc.contains("/")){
		    			String pid = loc.substring(loc.lastIndexOf("/") +1);
		    			Intent intent = new Intent("com.belvora.chemahe.action.FORWARD_SUCCESS");
		    			intent.setPackage(getPackageName());
		    			if(userLogin!=null && userInfo!=null){
		    				// The forwarded post is stored as its root when it has one, so the
		    				// local object always points at the head of the chain, not at an
		    				// intermediate forward.
		    				PostInfo pi = new PostInfo(Long.parseLong(pid), userInfo.getId(), 
		    						userInfo.getNickname(), userInfo.getAvatarFile(), 
		    						content, null, System.currentTimeMillis(), 
		    						post.getId(), (post.getRootPost() == null ? post : post.getRootPost()), 
		    						0, 0, 0, false);
		    				intent.putExtra("PostInfo", pi);
		    				sendBroadcast(intent);
		    			}
		    		}
					// Called on every success, whether or not a broadcast was sent. On failure the
					// screen stays open with the text kept.
					finish();
				}

				@Override
				public void onFailure(String responseString,
						String exceptionString) {
					T.showMsgS(MomentForwardPublishActivity.this, "转发失败");
				}
			});
		}
	}

	private boolean checkForm() {
		boolean res = false;
		content = contentEt.getText().toString().trim();
		// Only blank input is rejected here; unlike the comment screen, emoji are not checked.
		if (TextUtils.isEmpty(content)) {
			T.showMsgL(this, "内容不能为空");
		} else {
			res = true;
		}

		return res;
	}
}
