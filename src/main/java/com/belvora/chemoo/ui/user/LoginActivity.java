/*
 * Runs the login screen by phone number and password, or by QZone, WeChat or Sina Weibo
 * authorization through ShareSDK, and also sets up Tencent TLS state. The phone path validates
 * both fields, asks UserAPI.isExists, and calls login only when the error body carries status
 * 1002. A successful phone or third-party login feeds the same sequence: cache the login JSON,
 * fire game-info and user-info requests, store the tokens in ShareUtils, then open SplashActivity
 * and finish. Third-party callbacks reach ThirdPartyLogin.handleMessage through UIHandler; the
 * profile read there goes to oauthLogin. The shared pd dialog is closed only by message 100 to
 * handler.
 */
package com.belvora.chemoo.ui.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.ActivityManager;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ErrorModel;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UserLogin;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.tencent.qcloud.tlslibrary.helper.MResource;
import com.tencent.qcloud.tlslibrary.helper.SmsContentObserver;
import com.tencent.qcloud.tlslibrary.service.Constants;
import com.tencent.qcloud.tlslibrary.service.TLSService;

import java.util.HashMap;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {
    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Set by checkUserName from the trimmed field and read later inside the isExists callback, so
     * it holds the value from the most recent validation.
     */
    private String username;

    /**
     * Set by checkForm before the username is checked, so it updates even when username validation
     * fails.
     */
    private String password;

    private long myId;

    private EditText usernameEt;

    private EditText passwordEt;

    private TextView registerTv;

    private TextView forgetPasTv;

    private ImageView loginButton;

    private ImageView iv_wechat;
    private ImageView iv_sina;
    private ImageView iv_qq;
    private ImageView iv_cancel;

    /**
     * Each start method sets this just before authorizing, and oauthLogin sends it, so it names
     * the last platform tapped.
     */
    private String oauthName;
    /**
     * Each third-party tap creates and shows a new dialog here; handler message 100 dismisses
     * whichever dialog this field holds at that moment.
     */
    private ProgressDialog pd;


    private RelativeLayout rootLayout;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Paired with ShareSDK.stopSDK in onDestroy; the platform objects built in the start
        // methods rely on it being initialized first.
        ShareSDK.initSDK(this);
        rootLayout = (RelativeLayout) findView(R.id.layout_root_login);
        usernameEt = (EditText) findView(R.id.login_username);
        passwordEt = (EditText) findView(R.id.login_password);
        registerTv = (TextView) findView(R.id.login_toregister);
        forgetPasTv = (TextView) findView(R.id.login_forgetpassword);
        loginButton = (ImageView) findView(R.id.login_button);
        iv_wechat = (ImageView) findView(R.id.iv_wechat);
        iv_sina = (ImageView) findView(R.id.iv_sina);
        iv_qq = (ImageView) findView(R.id.iv_qq);
        iv_cancel = (ImageView) findView(R.id.iv_cancel);

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeightDiff = 0;

            @Override
            public void onGlobalLayout() {
                View rootView = rootLayout.getRootView();
                if (rootView != null) {
                    int heightDiff = rootView.getHeight() - rootLayout.getHeight();
                }

            }
        });
        /*======================腾讯tls=============================*/
        Intent TIntent = getIntent();
        // Each static Constants target is copied from the launching intent only while it is still
        // null, so the first launch's values stay for the rest of the process; jumpToSuccActivity
        // reads the success pair.
        if (com.tencent.qcloud.tlslibrary.service.Constants.thirdappPackageNameSucc == null) {
            com.tencent.qcloud.tlslibrary.service.Constants.thirdappPackageNameSucc = TIntent.getStringExtra("com.tencent.tls.THIRDAPP_PACKAGE_NAME_SUCC");
        }

        if (com.tencent.qcloud.tlslibrary.service.Constants.thirdappClassNameSucc == null) {
            com.tencent.qcloud.tlslibrary.service.Constants.thirdappClassNameSucc = TIntent.getStringExtra(com.tencent.qcloud.tlslibrary.service.Constants.EXTRA_THIRDAPP_CLASS_NAME_SUCC);
        }

        if (com.tencent.qcloud.tlslibrary.service.Constants.thirdappPackageNameFail == null) {
            com.tencent.qcloud.tlslibrary.service.Constants.thirdappPackageNameFail = TIntent.getStringExtra("com.tencent.tls.THIRDAPP_PACKAGE_NAME_FAIL");
        }
        if (com.tencent.qcloud.tlslibrary.service.Constants.thirdappClassNameFail == null) {
            com.tencent.qcloud.tlslibrary.service.Constants.thirdappClassNameFail = TIntent.getStringExtra("com.tencent.tls.THIRDAPP_CLASS_NAME_FAIL");
        }

        tlsService = TLSService.getInstance();
        if ((login_way & 1) != 0) {
        }

        // With login_way at 1, 1 & 2 and 1 & 4 are both 0, so the QQ and WX TLS services are set
        // up only if that field changes.
        if ((login_way & 2) != 0) {
            tlsService.initQQLoginService(this, (Button) (findViewById(MResource.getIdByName(getApplication(), "id", "btn_qqlogin"))));
        }

        if ((login_way & 4) != 0) {
            tlsService.initWXLoginService(this, (Button) (findViewById(MResource.getIdByName(getApplication(), "id", "btn_wxlogin"))));
        }

        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the TLS login-way setting is
        // stored before initData returns.
        SharedPreferences settings = getSharedPreferences("tencent.tls.ui.TLS_SETTING", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("tencent.tls.ui.SETTING_LOGIN_WAY", 1);
        editor.commit();
        /*======================腾讯tls==end===========================*/


    }

    @Override
    protected void setListener() {
        usernameEt.setOnClickListener(this);
        // Tapping the empty background routes to onViewClick, which hides the soft keyboard.
        rootLayout.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgetPasTv.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root_login:
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The tapped view's window token identifies the window whose keyboard is hidden;
                // flag 0 hides it unconditionally.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.iv_cancel:
                // Closes every activity tracked by ActivityManager, not just this screen.
                ActivityManager.getInstance().finishAllActivity();
                break;
            case R.id.login_toregister:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_forgetpassword:
                intent = new Intent(this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_qq:
                // The dialog stays up until a ThirdPartyLogin callback sends message 100, so
                // cancel and error also clear it.
                pd = new ProgressDialog(this);
                pd.show();
                startQQZone();
                break;
            case R.id.iv_wechat:
                pd = new ProgressDialog(this);
                pd.show();
                startWechat();
                break;
            case R.id.iv_sina:
                pd = new ProgressDialog(this);
                pd.show();
                startSina();
                break;
            case R.id.login_button:
                // checkForm runs again inside checkAndLogin; both passes re-read the fields, so
                // they see the same text.
                if (checkForm()) {
                    checkAndLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * check和login<p/> 通过check接口返回值判断<br/> 手机号存在，就是已注册 进行login
     */
    private void checkAndLogin() {
        if (checkForm()) {
            // An existing number comes back on the failure path: login starts only when the error
            // body parses to status 1002. Any other status, a null model (status stays -1) or an
            // empty body ends the attempt, and onSuccess does nothing further.
            UserAPI.isExists(this, username, new ResponseHandler() {

                @Override
                public void onStart() {
                    // The isShowing checks keep show and dismiss from repeating when the existence
                    // check and the nested login request share the same progress dialog.
                    if (!progress.isShowing())
                        progress.show();
                }

                @Override
                public void onSuccess(String responseString) {

                }

                @Override
                public void onFailure(String responseString, String exceptionString) {
                    if (TextUtils.isEmpty(responseString)) {
                        T.showMsgS(LoginActivity.this, "登录失败");
                    } else {
                        try {
                            ErrorModel errorModel = JSON.parseObject(responseString,
                                    ErrorModel.class);
                            int status = -1;
                            if (errorModel != null) {
                                status = errorModel.getStatus();
                            }
                            if (status == 1002) {
                                login(username, password);
                            } else {

                                T.showMsgS(LoginActivity.this, exceptionString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    if (progress.isShowing())
                        progress.dismiss();
                }
            });
        }
    }

    protected void login(final String user, final String pwd) {
        UserAPI.login(this, user, pwd, new ResponseHandler() {
            @Override
            public void onStart() {
                if (!progress.isShowing())
                    progress.show();
            }

            @Override
            public void onSuccess(String responseString) {

                // Marks the phone login with "1"; the third-party start methods write "2" to the
                // same key.
                ShareUtils.getInstance(getApplicationContext()).putString("platform_login", "1");
                // If parsing yields null, none of the follow-up steps run and the user stays on
                // this screen.
                UserLogin userLogin = JSON.parseObject(responseString, UserLogin.class);
                if (userLogin != null) {
                    // The login JSON is cached first, the game and profile requests are sent
                    // without waiting, and loginIM then leaves this screen at once.
                    UserManager.getInstance().refreshUserLoginCache(
                            LoginActivity.this, responseString);
                    requestGameInfo(userLogin.getId());
                    refreshUserInfoCache(userLogin.getId());
                    loginIM(userLogin);
                }
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

                T.showMsgS(LoginActivity.this, exceptionString);
            }

            @Override
            public void onFinish() {
                if (progress.isShowing())
                    progress.dismiss();
            }
        });
    }

    /**
     * Failures are ignored; only a non-empty body is stored as game rank info.
     */
    private void requestGameInfo(long userId) {
        GameAPI.getUserGameInfo(this, userId, new ResponseHandler() {
            @Override
            public void onFailure(String responseString, String exceptionString) {
            }

            @Override
            public void onSuccess(String responseString) {
                if (!TextUtils.isEmpty(responseString))
                    UserManager.getInstance().setGameRankInfo(LoginActivity.this, responseString);
            }
        });
    }

    /**
     * 刷新用户缓存
     *
     * @param userId 用户id
     */
    protected void refreshUserInfoCache(long userId) {

        // An empty success body reports a load error and caches nothing; a failure response is
        // ignored.
        UserAPI.getUserData(this, userId, new ResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
                if (TextUtils.isEmpty(responseString))
                    T.showMsgS(LoginActivity.this, "加载个人信息失败");
                else
                    UserManager.getInstance().cacheUserInfo(responseString,
                            LoginActivity.this);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {

            }
        });

    }

    /**
     * Stores the three values the next screens read, then replaces this activity with
     * SplashActivity.
     */
    private void loginIM(UserLogin bean) {
        ShareUtils.getInstance(getApplicationContext()).putString("token", bean.getAccessAuthToken());
        // The id becomes text by concatenation, e.g. 42 becomes "42".
        ShareUtils.getInstance(getApplicationContext()).putString("userid", bean.getId() + "");
        ShareUtils.getInstance(getApplicationContext()).putString("imtoken", bean.getImToken());
        ShareUtils.getInstance(LoginActivity.this).getString("imtoken");

        Intent mIntent = new Intent(LoginActivity.this, SplashActivity.class);
        mIntent.putExtra("1", 666);
        startActivity(mIntent);
        finish();
    }

    /**
     * 校验表单
     */
    private boolean checkForm() {
        // Returns true only when the username passes checkUserName, the password is non-empty, and
        // CommonUtil.isPasswordValid accepts it; each failing case returns false.
        password = passwordEt.getText().toString().trim();
        if (checkUserName()) {
            if (TextUtils.isEmpty(password)) {
                T.showMsgS(this, "密码不能为空");
            } else if (!CommonUtil.isPasswordValid(password)) {
                T.showMsgS(this, getString(R.string.pwd_hint));
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean checkUserName() {
        // The username must pass CommonUtil.isPhoneNumberValid, so only phone numbers get through.
        username = usernameEt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showMsgS(this, "用户名不能为空");
        } else if (!CommonUtil.isPhoneNumberValid(username)) {
            T.showMsgS(this, "手机号格式有误");

        } else {
            return true;
        }
        return false;
    }

    /**
     * 微博授权登录
     */
    private void startSina() {

        // The "2" marker is written before authorization starts, so it stays even if the user
        // cancels.
        ShareUtils.getInstance(getApplicationContext()).putString("platform_login", "2");
        //新浪微博登录
        this.oauthName = "新浪";
        authorizeSina(new SinaWeibo(this));
    }

    /**
     * 微博授权登录
     */
    private void authorizeSina(Platform plat) {
        // An already valid session with a user id is removed first, so showUser runs a fresh
        // authorization; Sina uses the no-argument removeAccount, while QQ and WeChat pass true.
        if (plat != null) {
            if (plat.isValid()) {
                String userId = plat.getDb().getUserId();
                if (!TextUtils.isEmpty(userId)) {
                    plat.removeAccount();
                }
            }
            plat.setPlatformActionListener(new ThirdPartyLogin());
            plat.SSOSetting(false);
            plat.showUser(null);//// 要数据不要功能，主要体现在不会重复出现授权界面
        }
    }

    /**
     * qq授权登录
     */
    private void startQQZone() {
        ShareUtils.getInstance(getApplicationContext()).putString("platform_login", "2");
        this.oauthName = "QQ";
        // Both the QZone path and authorize use SSOSetting(false); only authorize2 for WeChat
        // passes true.
        authorize(new QZone(this));
    }

    /**
     * qq授权登录
     */
    private void authorize(Platform plat) {
        if (plat != null) {
            if (plat.isValid()) {
                String userid = plat.getDb().getUserId();
                if (!TextUtils.isEmpty(userid)) {
                    plat.removeAccount(true);
                }
            }
            plat.setPlatformActionListener(new ThirdPartyLogin());
            plat.SSOSetting(false);
            plat.showUser(null);//// 要数据不要功能，主要体现在不会重复出现授权界面
        }
    }

    //第三方登录
    private void oauthLogin(String oauthUid, String nickname, String headpic, String sex) {

        // gender is already "M", "F" or "U" from handleMessage, and oauthName is whatever the last
        // start method set.
        RequestParams params = new RequestParams();
        params.put("oauthUid", oauthUid);
        params.put("oauthName", oauthName);
        params.put("nickname", nickname);
        params.put("headpic", headpic);
        params.put("gender", sex);
        String url = "http://api.service.example/" + "user/oauthLogin";

        // No onStart or onFinish here, so the shared progress field is untouched; only pd was
        // shown, and message 100 has already dismissed it.
        CommonAPI.post(this, url, params, new ResponseHandler() {

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(LoginActivity.this, "登录失败，请使用手机号登录！");
            }

            @Override
            public void onSuccess(String responseString) {
                // Same success sequence as login, minus the platform_login write, which the start
                // method already made.
                UserLogin userLogin = JSON.parseObject(responseString, UserLogin.class);
                if (userLogin != null) {
                    UserManager.getInstance().refreshUserLoginCache(LoginActivity.this,
                            responseString);
                    requestGameInfo(userLogin.getId());
                    refreshUserInfoCache(userLogin.getId());
                    loginIM(userLogin);
                }
            }

        });
    }


    /**
     * 微信授权登录
     */
    private void startWechat() {
        ShareUtils.getInstance(getApplicationContext()).putString("platform_login", "2");
        this.oauthName = "微信";
        authorize2(new Wechat(this));
    }

    /**
     * 微信授权登录
     */
    private void authorize2(Platform plat) {
        if (plat != null) {
            if (plat.isValid()) {
                String userid = plat.getDb().getUserId();
                if (!TextUtils.isEmpty(userid)) {
                    plat.removeAccount(true);
                }
            }
            plat.setPlatformActionListener(new ThirdPartyLogin());
            // WeChat is the only platform here given SSOSetting(true).
            plat.SSOSetting(true);
            plat.showUser(null);//// 要数据不要功能，主要体现在不会重复出现授权界面
        }
    }

    /**
     * The callbacks pack the outcome into arg1 (1 complete, 2 error, 3 cancel), with the action in
     * arg2. obj holds the platform, or the Throwable on error. UIHandler sends the message back to
     * handleMessage, and each callback also sends 100 so pd closes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class ThirdPartyLogin extends Activity implements PlatformActionListener, Handler.Callback {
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
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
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
            // On error obj is the Throwable, not a Platform, so case 2 must not cast it.
            msg.obj = t;
            UIHandler.sendMessage(msg, this);
            handler.sendEmptyMessage(100);
        }

        @Override
        public boolean handleMessage(Message msg) {

            // Dispatches on arg1 rather than what, because every callback uses the same what
            // value.
            switch ((msg.arg1)) {
                case 1:
                    // 获取第三方信息
                    Platform platform = (Platform) msg.obj;
                    // 此方法名带DB的都是获取个人信息
                    String oauthUid = platform.getDb().getUserId();
                    String nickname = platform.getDb().get("nickname");
                    String headpic = platform.getDb().getUserIcon();
                    String strSex = platform.getDb().getUserGender();
                    // Gender mapping is case-sensitive: "m" gives "M", "f" gives "F"; empty, null
                    // or anything else such as "M" gives "U".
                    String sex;
                    if (TextUtils.isEmpty(strSex)) {
                        sex = "U";
                    } else if (strSex.equals("m")) {
                        sex = "M";
                    } else if (strSex.equals("f")) {
                        sex = "F";
                    } else {
                        sex = "U";
                    }
                    oauthLogin(oauthUid, nickname, headpic, sex);
                    handler.sendEmptyMessage(100);
                    break;
                case 2:
                    //失败
                    handler.sendEmptyMessage(100);
                    break;
                case 3:
                    //取消
                    handler.sendEmptyMessage(100);
                    break;
            }

            return false;
        }
    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper; only what 100
     * acts, closing pd when it exists.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // pd stays null until a third-party button is tapped, hence the check.
                    if (pd != null)
                        pd.dismiss();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        // Releases what ShareSDK.initSDK in initView set up.
        ShareSDK.stopSDK(this);
        super.onDestroy();
        if (smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(
                    smsContentObserver);
        }
    }

    /*======================腾讯tls=============================*/
    private SmsContentObserver smsContentObserver = null;
    /**
     * Request codes used in onActivityResult: for either code, a RESULT_OK result forwards the
     * data as this activity's result and finishes it.
     */
    static final int STR_ACCOUNT_LOGIN_REQUEST = 10000;
    static final int SMS_REG_REQUEST = 10001;
    /**
     * Bit flags checked in initData: 1 account, 2 QQ, 4 WX; the default 1 enables only the account
     * bit.
     */
    private int login_way = 1; //ACCOUNT， QQ， WX, SMS, MOBILE
    private TLSService tlsService;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (STR_ACCOUNT_LOGIN_REQUEST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (SMS_REG_REQUEST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 10100 && resultCode == 10101) {
            tlsService.onActivityResultForQQLogin(requestCode, requestCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return the newest intent, but initData copied the TLS extras only
        // at creation and only into null fields.
        this.setIntent(intent);
    }

    /**
     * Clears the TLS error number, then opens the stored success component when both package and
     * class are set, or otherwise returns RESULT_OK with the same extras to the caller; it
     * finishes either way.
     */
    void jumpToSuccActivity() {
        TLSService.getInstance();
        TLSService.setLastErrno(0);
        // userID holds the success package name, which setClassName takes as its first argument.
        String userID = Constants.thirdappPackageNameSucc;
        String className = Constants.thirdappClassNameSucc;

        Intent intent = new Intent();
        intent.putExtra("com.tencent.tls.LOGIN_WAY", 1);
        intent.putExtra("com.tencent.tls.SMS_LOGIN", 1);
        if (userID == null || className == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            intent.setClassName(userID, className);
            startActivity(intent);
        }
        finish();
    }
    /*======================腾讯tls==end===========================*/

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, every tracked activity is closed, so back leaves the
        // whole stack rather than returning to an earlier screen.
        ActivityManager.getInstance().finishAllActivity();
    }
}
