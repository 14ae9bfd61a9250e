/*
 * Collects feedback text of up to 300 characters and submits it with the logged-in user's id.
 * initData reads the stored login and toggles the soft keyboard. A TextWatcher keeps the counter
 * label in step and cuts longer input back to the limit. The right title button runs checkForm,
 * which hides the keyboard and stores the trimmed text. CommonAPI.feedback then sends it, and
 * either confirms and closes or shows a failure toast.
 */
package com.belvora.chemoo.ui.user;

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
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.KeyBoardUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UserLogin;

/**
 * 意见反馈
 */
public class FeedbackActivity extends TitleActivity {
	/**
	 * The limit is counted in String length, meaning UTF-16 units, and is used by both the counter
	 * text and the truncation.
	 */
	private static final int MAX_WORDS = 300;
	private EditText contentEt;
	private TextView countTv;
	
	private UserLogin userLogin;
	/**
	 * Set only by checkForm; submitFeedback reads it after a passing check, so the text sent is
	 * the trimmed one.
	 */
	private String content;
	
	@Override
	protected int getContentResId() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("意见反馈");
		setRigthText("提交");
		
		contentEt = (EditText) findView(R.id.feedback_content);
		countTv = (TextView) findView(R.id.feedback_countTv);
		countTv.setText("0/" + MAX_WORDS);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// Read once here; the id sent with the feedback comes from this login data.
		userLogin = UserManager.getInstance().parseUserLogin(this);
		KeyBoardUtil.toggleKeyBoard(this);
	}

	@Override
	protected void setListener() {
		contentEt.addTextChangedListener(textListener);
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void onLeftClick(View leftTv) {
		finish();
	}

	@Override
	protected void onRightClick(View rigthTv) {
		// 提交
		submitFeedback();
	}
	
	/**
	 * 提交意见反馈
	 */
	private void submitFeedback() {
		if(checkForm()) {
			CommonAPI.feedback(this, userLogin.getId(), content, new ResponseHandler() {
				
				@Override
				public void onSuccess(String responseString) {
					T.showMsgS(FeedbackActivity.this, "您的反馈已提交");
					finish();
				}
				
				@Override
				public void onFailure(String responseString, String exceptionString) {
					T.showMsgS(FeedbackActivity.this, "提交反馈失败");
				}
			});
		}
	}

	
	

	TextWatcher textListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int len = s.length();
			// Shows the raw length before truncation: 301 characters first shows "301/300", then
			// the setText below cuts the text to 300 and the listener runs again showing
			// "300/300".
			countTv.setText(len+"/"+MAX_WORDS);
			if (len > MAX_WORDS) {
				T.showMsgL(FeedbackActivity.this, "您输入的内容超过限制");
				// setText re-enters this listener; the second pass sees exactly MAX_WORDS
				// characters and does not truncate, so the recursion stops after one level.
				contentEt.setText(s.subSequence(0, MAX_WORDS));
				// setText moves the cursor, so it is put back at the end of the kept text.
				contentEt.setSelection(MAX_WORDS);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private boolean checkForm() {
		hideSoftInput();
		// Trimmed, so input made only of spaces counts as empty and is rejected.
		content = contentEt.getText().toString().trim();
		
		if (TextUtils.isEmpty(content)) {
			T.showMsgS(this, "请您输入反馈内容");
			return false;
		} else {
			return true;
		}
	}
}
