/*
 * Resets a forgotten password with a verification code sent by SMS. Tapping the get-code button
 * checks the phone number format and calls UserAPI.isExists. The code is requested only when that
 * call fails with status 1002, which this screen treats as the account existing. Sending starts a
 * 60-second countdown that disables the button, and the countdown stops early if the send fails.
 * The right title button checks the phone, password, confirmation and code together, then calls
 * UserAPI.resetPassword and closes on success.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ErrorModel;
import com.belvora.chemoo.util.http.ResponseHandler;

public class FindPasswordActivity extends TitleActivity {
	private EditText usernameEt, passwordEt ,comfirmpasEt ,codeEt;
	private Button getcodeBtn;
	private String username ,password ,code ,comfirmpas;
	/**
	 * Used with String.matches, so the whole input must fit: a 1, then one or more digits from 3
	 * to 8, then nine digits. For example, 13812345678 passes (1, 3, then 812345678), while
	 * 12812345678 fails on its second digit.
	 */
	private String formatStr = "^[1][3-8]+\\d{9}";//手机号码的正则表达式匹配

	@Override
	protected int getContentResId() {
		return R.layout.activity_findpassword;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		usernameEt =  (EditText)findView(R.id.findpassword_phonenum);
		passwordEt =  (EditText)findView(R.id.findpassword_password);
		comfirmpasEt =  (EditText)findView(R.id.findpassword_confirmpassword);
		codeEt =  (EditText)findView(R.id.findpassword_identitycode);
		getcodeBtn =  (Button)findView(R.id.findpassword_getcode);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("找回密码");
		setRigthText("提交");
	}

	@Override
	protected void setListener() {
		getcodeBtn.setOnClickListener(this);
	}

	@Override
	protected void onRightClick(View rigthTv) {
		super.onRightClick(rigthTv);
		if (checkForm()) {
			UserAPI.resetPassword(this, username, password, code, new ResponseHandler() {
				
				@Override
				public void onSuccess(String responseString) {
					T.showMsgS(FindPasswordActivity.this, "密码修改成功");
					finish();
				}
				
				@Override
				public void onStart() {
					// The isShowing guards let the shared dialog be shown or dismissed only when
					// its state actually changes.
					if(!progress.isShowing()) {
						progress.show();
					}
				}
				
				@Override
				public void onFinish() {
					if(progress.isShowing()) {
						progress.dismiss();
					}
				}
				
				@Override
				public void onFailure(String responseString, String exceptionString) {
					T.showMsgS(FindPasswordActivity.this, exceptionString);
				}
			});
		}
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_getcode:
			checkUser();//点击 获取验证码 的时候先验证账号的存在
			break;
		default:
			break;
		}
		
	}
	
	private void checkUser() {
		if (checkUserName()) {
			// A success response leaves the screen as it is; the code is requested only from
			// onFailure below.
			UserAPI.isExists(this, username, new ResponseHandler() {
				
				@Override
				public void onSuccess(String responseString) {
					
				}
				
				@Override
				public void onStart() {
					if (!progress.isShowing()) {
						progress.show();
					}
				}
				
				@Override
				public void onFinish() {
					if (progress.isShowing()) {
						progress.dismiss();
					}
				}
				
				@Override
				public void onFailure(String responseString, String exceptionString) {
					// The failure body is parsed as an ErrorModel; when parsing gives null, the
					// user sees a network failure message instead.
					ErrorModel error = JSON.parseObject(responseString, ErrorModel.class);
					if (error == null) {
						T.showMsgS(FindPasswordActivity.this, "网络连接失败");
					} else {
						if (error.getStatus() == 1002) {//账号用户存在,发送验证码
							sendMsgCode();
						}else {
							T.showMsgS(FindPasswordActivity.this, exceptionString);
						}
					}
				}
			});
		}
	}
	
	private void sendMsgCode() {
		// Counts 60000 ms in 1000 ms steps. It starts before the request is sent, so the button
		// locks as soon as the first tick runs rather than after the server replies.
		final TimeCount timeCount = new TimeCount(60000, 1000);//设置验证倒计时
		//倒计时启动
		timeCount.start();
		
		UserAPI.getMsgCode(this, username, UserAPI.TextMessagePurpose.FIND_PWD.name(), new ResponseHandler (){
			
			@Override
			public void onSuccess(String responseString) {
				T.showMsgS(FindPasswordActivity.this, "已发送验证码");
			}
			
			@Override
			public void onStart() {
				if (!progress.isShowing()) {
					progress.show();
				}
			}
			
			@Override
			public void onFinish() {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
			
			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgS(FindPasswordActivity.this, "验证码发送失败");
				// cancel stops further ticks but does not call onFinish, so onFinish is called
				// directly to restore the button text and make it clickable again.
				timeCount.cancel();
				timeCount.onFinish();
			}
			
		});
		
	}
	
	//验证码时间倒数计时
	private class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onFinish() {//计时完成  
			getcodeBtn.setText("重新发送");
			getcodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程  
			getcodeBtn.setClickable(false);//防止重复点击
			// Integer division drops the fraction, so 45600 ms remaining shows 45.
			getcodeBtn.setText(millisUntilFinished /1000+"秒后重发");  
		}
		
	}
	
	private boolean checkUserName() {
		username = usernameEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			T.showMsgS(this, "用户名不能为空");
			return false;
		} else if (!username.matches(formatStr)) {
			T.showMsgS(this, "手机号格式有误");
			return false;
		} else {
			return true;
		}
	}
	
	private boolean checkForm() {
		// All fields are read fresh here, and checkUserName reads the phone number again, so every
		// check uses the current text.
		username = usernameEt.getText().toString().trim();
		password = passwordEt.getText().toString().trim();
		code = codeEt.getText().toString().trim();
		comfirmpas = comfirmpasEt.getText().toString().trim();
		// Checks run in order and only the first failing one shows a message; every failure path
		// falls through to return false.
		if (checkUserName()) {
			if (TextUtils.isEmpty(password)) {
				T.showMsgS(this, "密码不能为空");
			} else if (!CommonUtil.isPasswordValid(password)) {
				T.showMsgS(this, getString(R.string.pwd_hint));
			} else if(!password.equals(comfirmpas)){
				T.showMsgS(this, "两次输入的密码不一致");
			} else if (TextUtils.isEmpty(code)) {
				T.showMsgS(this, "请输入短信验证码");
			} else {
				return true;
			}
			
		}
		return false;
	}
}
