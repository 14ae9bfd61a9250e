/*
 * Has no layout of its own. It reads the saved user id and IM token, starts the chat login with
 * them and closes itself as soon as the callback reports success or failure.
 */
package com.belvora.chemoo.activity;

import android.app.Activity;
import android.os.Bundle;

import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.T;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;

/**
 * 弹窗登录后登录IM，完成后关闭，回到弹窗下面的页面
 */
public class IMinitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values come from storage when the screen is created, so they must have been saved
		// beforehand; this code does not check them before the login call.
		String userId = ShareUtils.getInstance(this).getString("userid");
		String imToken = ShareUtils.getInstance(this).getString("imtoken");
		LoginBusiness.loginIm(userId, imToken, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				L.d(IMinitActivity.class, "IM登录失败：" + code + " " + desc);
				T.showMsgS(IMinitActivity.this, "聊天登录失败");
				// Both branches call finish, so the screen never outlives the login attempt.
				finish();
			}

			@Override
			public void onSuccess() {
				L.d(IMinitActivity.class, "IM登录成功");
				finish();
			}
		});
	}
}
