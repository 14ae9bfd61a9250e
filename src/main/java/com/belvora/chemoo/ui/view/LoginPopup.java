/*
 * Full-screen login popup that offers phone-and-password login or third-party authorization
 * through ShareSDK platforms, and on success caches the session and hands off to IMinitActivity.
 * Taps reach MyClickListener, which opens registration or password recovery, validates the form
 * and runs an existence check before login, or starts a platform authorization whose callbacks
 * land in ThirdPartyLogin. Both login paths end in the same sequence: cache the login response,
 * fetch game and profile data, store tokens in ShareUtils, launch IMinitActivity and dismiss. The
 * shared ProgressDialog is shown before network or authorization work and dismissed by a request's
 * onFinish or by message 100 on handler.
 */
package com.belvora.chemoo.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.IMinitActivity;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.user.FindPasswordActivity;
import com.belvora.chemoo.ui.user.RegisterActivity;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ErrorModel;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UserLogin;
import com.belvora.chemoo.widget.ProgressDialog;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class LoginPopup extends PopupWindow {
	private TextView registerTv, forgetPasTv;
	private EditText usernameEt, passwordEt;
	private ImageView loginButton,iv_sina,iv_wechat,iv_qq,iv_cancel;
	/**
	 * Filled as a side effect of checkUserName and checkForm, then read by checkAndLogin when it
	 * calls login.
	 */
	private String username, password;
	ProgressDialog progress;
	private Context context;
	/**
	 * Set by each start method before authorization and sent as-is in the oauthLogin request, so
	 * it reflects the platform most recently started.
	 */
	private String oauthName;
	private long myId;

	public LoginPopup(Activity context) {
		this.context = context;
		progress = new ProgressDialog(context);
		// Passing the same value as flags and mask changes only the FLAG_FORCE_NOT_FULLSCREEN bit
		// of the host activity window and leaves its other flags alone.
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's size comes from the setWidth and setHeight
		// calls below rather than from the layout root.
		final View view = inflater.inflate(R.layout.popup_login, null);
		init(view, context); // 初始化视图控件
		this.setContentView(view);// 弹出视图
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);// 允许点击视图以内
		this.setAnimationStyle(R.style.popwin_anim_style);// 设置动画风格
		// ARGB 0xb0000000 is black with alpha 0xb0, 176 of 255 or about 69% opaque, which dims
		// what lies behind the full-screen popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);

		// Runs after init so every view field is already assigned; calling it earlier would throw
		// NullPointerException on the first setOnClickListener.
		setListener();
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// Each listener carries a code that MyClickListener.onClick switches on: 2 register, 3
		// forgot password, 4 password login, 5 Wechat, 6 SinaWeibo, 7 QZone, 8 close.
		registerTv.setOnClickListener(new MyClickListener(2));
		forgetPasTv.setOnClickListener(new MyClickListener(3));
		loginButton.setOnClickListener(new MyClickListener(4));
        iv_wechat.setOnClickListener(new MyClickListener(5));
        iv_sina.setOnClickListener(new MyClickListener(6));
        iv_qq.setOnClickListener(new MyClickListener(7));
        iv_cancel.setOnClickListener(new MyClickListener(8));
	}
	
	/**
	 * 初始化
	 */
	private void init(View view, Activity context) {
		usernameEt = (EditText) view.findViewById(R.id.login_username);
		passwordEt = (EditText) view.findViewById(R.id.login_password);
		registerTv = (TextView) view.findViewById(R.id.login_toregister);
		forgetPasTv = (TextView) view.findViewById(R.id.login_forgetpassword);
		loginButton = (ImageView) view.findViewById(R.id.login_button);
		
		
		iv_wechat = (ImageView) view.findViewById(R.id.iv_wechat);
		iv_sina = (ImageView) view.findViewById(R.id.iv_sina);
		iv_qq = (ImageView) view.findViewById(R.id.iv_qq);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
	}	
	/**
	 * 启动QQ登录
	 */
	private void startQQZone() {
		// Writes "2" under platform_login for a third-party attempt; the password path writes "1"
		// to the same key after a successful login.
		ShareUtils.getInstance(context).putString("platform_login", "2");
		oauthName = "QQ";
		Platform qzone = new QZone(context);
		authorize(qzone);

	}

	/**
	 * 启动微信登录
	 */
	private void startWechat() {
		ShareUtils.getInstance(context).putString("platform_login", "2");
		oauthName = "微信";
		Platform wecaht = new Wechat(context);
		authorize2(wecaht);

	}
	/**
	 * 第三方授权过程--QQ登录
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		// If the platform still holds a valid session with a user id, that account is removed
		// first so the following showUser starts with no stored account.
		if (plat.isValid()) {
			String userid = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userid)) {
				plat.removeAccount(true);
			}
		}
		plat.setPlatformActionListener(new ThirdPartyLogin());
		// Passes false to SSOSetting, whereas authorize2 passes true; that argument is the only
		// difference between the two methods.
		plat.SSOSetting(false);
		// showUser(null) requests the current user's profile from the platform, and the outcome
		// arrives in the ThirdPartyLogin listener set just above.
		plat.showUser(null);
	}

	/**
	 * 第三方授权过程--微信登录
	 */
	private void authorize2(Platform plat) {
		if (plat == null) {
			return;
		}
		if (plat.isValid()) {
			String userid = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userid)) {
				plat.removeAccount(true);
			}
		}
		plat.setPlatformActionListener(new ThirdPartyLogin());
		plat.SSOSetting(true);
		plat.showUser(null);

	}

	/**
	 * Each of the three platform callbacks repackages its outcome into a Message with arg1 1 for
	 * complete, 2 for error or 3 for cancel and posts it through UIHandler with this object as
	 * callback, so handleMessage receives it; each callback also sends message 100 to the outer
	 * handler to dismiss the progress dialog.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class ThirdPartyLogin extends Activity implements PlatformActionListener, Handler.Callback {
		/**
		 * Set as what on every message but never tested; handleMessage switches on arg1 instead.
		 */
		private static final int MSG_ACTION_CCALLBACK = 1;

		@Override
		public void onCancel(Platform platform, int action) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			handler.sendEmptyMessage(100);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			handler.sendEmptyMessage(100);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			msg.arg2 = action;
			// Unlike the other callbacks, obj carries the Throwable rather than the Platform, so
			// case 2 of handleMessage must not cast it.
			msg.obj = t;
			UIHandler.sendMessage(msg, this);
			handler.sendEmptyMessage(100);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1: { 
				Platform platform = (Platform) msg.obj;
				// Profile fields come from the platform's local database, which the completed
				// showUser call has filled.
				String oauthUid = platform.getDb().getUserId();
				String nickname = platform.getDb().get("nickname");
				String headpic = platform.getDb().getUserIcon();
				// Normalizes gender to a one-letter code: "m" becomes "M", "f" becomes "F", and
				// empty or any other value, upper-case "M" included, becomes "U".
				String sex, strSex = platform.getDb().getUserGender();
				if (TextUtils.isEmpty(strSex)) {
					sex = "U";
				} else {
					if (strSex.equals("m")) {
						sex = "M";
					} else {
						if (strSex.equals("f")) {
							sex = "F";
						} else {
							sex = "U";
						}
					}
				}
				oauthLogin(oauthUid, nickname, headpic, sex);
				handler.sendEmptyMessage(100);
				break;
			}
			case 2: {

				handler.sendEmptyMessage(100);
				break;
			}
			case 3: {
				handler.sendEmptyMessage(100);
				break;
			}
			}
			// Returning false leaves the message marked as not consumed.
			return false;
		}

	}

	/**
	 * 根据第三方uuid登录
	 */
	private void oauthLogin(String oauthUid, String nickname, String headpic, String sex) {
		// Sends the platform user id, the oauthName set by the start method and the profile fields
		// read in handleMessage.
		RequestParams params = new RequestParams();
		params.put("oauthUid", oauthUid);
		params.put("oauthName", oauthName);
		params.put("nickname", nickname);
		params.put("headpic", headpic);
		params.put("gender", sex);

		CommonAPI.post(context, "http://api.carapp.example/user/oauthLogin", params, new ResponseHandler() {
			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(context, "登录失败，请使用手机号登录！");
			}

			@Override
			public void onSuccess(String responseString) {
				// A null parse result skips caching and navigation, so the popup stays open with
				// no message shown.
				UserLogin userLogin = JSON.parseObject(responseString, UserLogin.class);
				if (userLogin != null) {
					// Same order as in login: cache the raw response, request game and profile
					// data by the returned id, then store tokens and leave through loginIM, which
					// dismisses the popup.
					UserManager.getInstance().refreshUserLoginCache(context, responseString);
					requestGameInfo(userLogin.getId());
					refreshUserInfoCache(userLogin.getId());
					loginIM(userLogin);

				}
			}
		});

	}
	/**
	 * 第三方授权登录--微博
	 */
	private void startSina() {
		ShareUtils.getInstance(context).putString("platform_login", "2");
		oauthName = "新浪";
		Platform sina = new SinaWeibo(context);
		authorizeSina(sina);

	}

	/**
	 * 第三方授权登录--微博
	 */
	private void authorizeSina(Platform plat) {
		if (plat == null) {
			return;
		}
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				// Uses the no-argument removeAccount, unlike the removeAccount(true) calls in
				// authorize and authorize2.
				plat.removeAccount();
			}
		}
		plat.setPlatformActionListener(new ThirdPartyLogin());
		plat.SSOSetting(false);
		plat.showUser(null);

	}
	/**
	 * 检查表单
	 */
	private boolean checkForm() {
		// Password is read first but checked after the username; a toast reports only the first
		// failure, empty password before invalid format, and true means both fields pass.
		password = passwordEt.getText().toString().trim();
		if (checkUserName()){
			if (TextUtils.isEmpty(password)) {
				T.showMsgS(context, "密码不能为空");
			}else if (!CommonUtil.isPasswordValid(password)) {
				T.showMsgS(context, context.getString(R.string.pwd_hint));
			}else {
				return true;
			}
		}
		return false;
	}	
	/**
	 * 检查手机号
	 */
	private boolean checkUserName(){
		// Trimmed before checking, so input made only of spaces counts as empty.
		username = usernameEt.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			T.showMsgS(context, "用户名不能为空");
		} else if (!CommonUtil.isPhoneNumberValid(username)) {
			T.showMsgS(context, "手机号格式有误");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Only what 100 is handled; ThirdPartyLogin sends it after every callback to close the dialog
	 * shown when a third-party button was tapped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // 登录结束
				if (progress != null) {
					progress.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * 去登陆
	 */
	private void checkAndLogin() {
		// The existence check's onSuccess does nothing; login proceeds only when the failure
		// callback carries an error body whose status is 1002.
		if (checkForm()) {
			UserAPI.isExists(context, username, new ResponseHandler() {

				@Override
				public void onStart() {
					if (!progress.isShowing()) {
						progress.show();
					}
				}

				@Override
				public void onSuccess(String responseString) {

				}

				@Override
				public void onFailure(String responseString, String exceptionString) {
					// An empty body shows a generic failure toast without parsing.
					if (TextUtils.isEmpty(responseString)) {
						T.showMsgS(context, "登录失败");
					} else {
						int status;
						try {
							ErrorModel error = JSON.parseObject(responseString, ErrorModel.class);
							// A body that parses to null gets status -1 and, like any status other
							// than 1002, shows exceptionString; if parsing throws, the stack trace
							// is printed and no toast appears.
							if (error == null) {
								status = -1;
							} else {
								status = error.getStatus();
							}
							if (status == 1002) {
								// Uses the username and password stored by checkForm, not a fresh
								// read of the inputs.
								login(username, password);
							} else {
								T.showMsgS(context, exceptionString);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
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

	/**
	 * 登录
	 */
	protected void login(String user, String pwd) {
		UserAPI.login(context, user, pwd, new ResponseHandler() {

			@Override
			public void onStart() {
				if (!progress.isShowing()) {
					progress.show();
				}
			}

			@Override
			public void onSuccess(String responseString) {
				// 用来判断是不是手机号登录的
				ShareUtils.getInstance(context).putString("platform_login", "1");
				// A null parse result skips the login sequence even though platform_login has
				// already been set to "1".
				UserLogin userLogin = JSON.parseObject(responseString, UserLogin.class);
				if (userLogin != null) {
					UserManager.getInstance().refreshUserLoginCache(context, responseString);
					requestGameInfo(userLogin.getId());
					refreshUserInfoCache(userLogin.getId());
					
					loginIM(userLogin);
				}
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				// Shows the handler's exception text directly as the toast.
				T.showMsgS(context, exceptionString);
			}

			@Override
			public void onFinish() {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Caches game rank data through UserManager when the body is non-empty; failures are ignored,
	 * so they never interrupt login.
	 */
	private void requestGameInfo(long userId) {
		GameAPI.getUserGameInfo(context, userId, new ResponseHandler() {
			@Override
			public void onFailure(String responseString, String exceptionString) {

			}

			@Override
			public void onSuccess(String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					UserManager.getInstance().setGameRankInfo(context, responseString);
				}
			}
		});
	}

	/**
	 * Caches the profile returned by getUserData; an empty body shows a toast while a failed
	 * request is silently ignored.
	 */
	protected void refreshUserInfoCache(long userId) {
		UserAPI.getUserData(context, userId, new ResponseHandler() {

			@Override
			public void onSuccess(String responseString) {
				if (TextUtils.isEmpty(responseString)) {
					T.showMsgS(context, "加载个人信息失败");
				} else {
					UserManager.getInstance().cacheUserInfo(responseString, context);
				}
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {

			}
		});
	}
	/**
	 * 设置IM登录信息
	 */
	private void loginIM(UserLogin bean) {
		// Stores the access token, the user id as a decimal string and the IM token, then starts
		// IMinitActivity and dismisses the popup last.
		ShareUtils.getInstance(context).putString("token", bean.getAccessAuthToken());
		ShareUtils.getInstance(context).putString("userid", bean.getId() + "");
		 ShareUtils.getInstance(context).putString("imtoken", bean.getImToken());
		 ShareUtils.getInstance(context).getString("imtoken");
		 
		Intent mIntent = new Intent(context,IMinitActivity.class);
		context.startActivity(mIntent);
		dismiss();
	}
	
	/**
	 * Dispatches taps by the code given in setListener; a code with no matching case does nothing.
	 */
	class MyClickListener implements View.OnClickListener {
		
		private int position; // 点击的控件编号

		public MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (position) {
			case 2:
				Intent intent2 = new Intent(context, RegisterActivity.class);
				context.startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(context, FindPasswordActivity.class);
				context.startActivity(intent3);
				break;
			case 4:
				if (checkForm()) {
					checkAndLogin();
				}
				break;
			case 5:
				// The dialog is shown before authorization starts and is closed by message 100
				// after any ThirdPartyLogin callback.
				if (!progress.isShowing()) {
					progress.show();
				}
				startWechat();
				break;
			case 6:
				if (!progress.isShowing()) {
					progress.show();
				}
				startSina();
				break;
			case 7:
				if (!progress.isShowing()) {
					progress.show();
				}
				startQQZone();
				
				break;
			case 8:
				// Closing the popup is the only action for the cancel icon; no request is
				// cancelled here.
				dismiss();
				break;
			}
			
		}
	}
}
