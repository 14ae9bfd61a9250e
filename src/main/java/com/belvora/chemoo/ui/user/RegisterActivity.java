/*
 * Registers a new account by phone number, SMS code and password, then logs the new user in and
 * sends them on. Tapping the code button runs checkUserName, then the existence check, and only
 * then sendMsgCode. Tapping submit runs checkForm, then the register POST, then login. After
 * login, two background fetches fill caches, and the screen passes to SplashActivity through
 * loginIM or to CompleteInfoActivity. The username, password and code fields are filled by the
 * check methods and read later by the request builders and callbacks. The progress dialog from
 * BaseActivity is shared by every request here.
 */
package com.belvora.chemoo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.CompleteInfoActivity;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.api.GameAPI;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.DeviceUtil;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.util.http.ErrorModel;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UserLogin;
import com.loopj.android.http.RequestParams;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
    public static final String TAG = RegisterActivity.class.getSimpleName();
    private RelativeLayout rootLayout;
    private EditText phonenumEt;
    private EditText codeEt;
    private EditText passwordEt;
    private Button codeButton;
    private ImageView registerButton;
    private ImageView tologinTv;
    private TextView agreeTv;

    /**
     * Filled only by checkUserName and checkForm, so every request that sends them must run one of
     * those checks first on the same click.
     */
    private String username;
    private String password;
    private String code;
    /**
     * Stays empty until getDeviceInfo runs in initView; it is sent as the model parameter on
     * registration.
     */
    private String phoneName = "";

    @Override
    protected int getLayoutResId() {
        return   R.layout.activity_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rootLayout = findView(R.id.layout_root_register);

        //输入控件
        phonenumEt = findView(R.id.register_phonenum);
        codeEt = findView(R.id.register_identity);
        passwordEt = findView(R.id.register_password);

        //获取验证码按钮
        codeButton = findView(R.id.register_getcode);
        //注册按钮
        registerButton = findView(R.id.register_submit);
        //去登录按钮
        tologinTv = findView(R.id.register_tologin);
        agreeTv = findView(R.id.register_agreement);
        // Html.fromHtml renders the agreement title underlined; tapping this view opens the
        // bundled agreement page.
        agreeTv.setText(Html.fromHtml("点击注册表示同意<u>《用户协议》</u>"));

        // Called here so that phoneName is already set before any register tap can read it.
        getDeviceInfo();
    }

    //[方法名]:getDeviceInfo()
    //[功能说明]:获取手机型号、品牌
    private void getDeviceInfo() {
        // Empty results get Chinese placeholders. For example, brand "Acme" with an empty model
        // gives "Acme-手机型号未获取到". If getPhoneBrand throws, both stay empty and the result is just
        // "-".
        String Brand = "";
        String PhoneModel = "";
        try {
            Brand = DeviceUtil.getPhoneBrand();
            PhoneModel = DeviceUtil.getPhoneModel();
            if (TextUtils.isEmpty(Brand)) Brand = "品牌未获取到";
            if (TextUtils.isEmpty(PhoneModel)) PhoneModel = "手机型号未获取到";
        } catch (Exception e) {

        }
        phoneName = Brand + "-" + PhoneModel;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        //添加layout大小发生变化的监听器
        final ViewTreeObserver observer = rootLayout.getViewTreeObserver();
        // Runs on every global layout pass of the tree and compares the window root's height with
        // this layout's height.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = rootLayout.getRootView();
                if (view != null) {
                    int heightDiff = view.getHeight() - rootLayout.getHeight();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        // Each view gets the activity itself as listener, and the clicks arrive in onViewClick,
        // where they are told apart by view id.
        rootLayout.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        tologinTv.setOnClickListener(this);
        agreeTv.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        // The agreement case reuses this empty intent, while the login case replaces it with an
        // explicit one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_root_register:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the background hides the soft keyboard, using the window token of the
                // tapped root layout.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.register_tologin://登录
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // Finishing here keeps Back from returning to the registration screen after moving
                // to login.
                finish();
                break;
            case R.id.register_getcode://获取验证码
                checkUser();
                break;
            case R.id.register_agreement:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("webview_url", "file:///android_asset/agreement.html");
                intent.putExtra("webview_title", "使用条款");
                startActivity(intent);

                break;
            case R.id.register_submit:
                // checkForm refreshes username, password and code from the inputs, so the params
                // below always carry the values that were just validated.
                if (checkForm()) {
                    RequestParams params = new RequestParams();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("code", code);
                    params.put("system", 2); //android
                    params.put("model", phoneName);
                    CommonAPI.post(this, "http://api.app.example/user/register", params, new ResponseHandler() {
                        @Override
                        public void onStart() {
                            // Shows the dialog only if it is not already up, since the chained
                            // login request uses the same dialog.
                            if (!progress.isShowing()) {
                                progress.show();
                            }
                        }

                        @Override
                        public void onFailure(String content, String msg) {
                            T.showMsgS(RegisterActivity.this, msg);
                        }

                        @Override
                        public void onSuccess(String content) {
                            T.showMsgS(RegisterActivity.this, "注册成功");
                            // Logs in with the same credentials at once; if that login fails, its
                            // message is shown and the user stays on this screen.
                            login(username, password);//注册完后登录操作
                        }

                        @Override
                        public void onFinish() {
                            if (progress.isShowing()) {
                                progress.dismiss();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Logs in through UserAPI and, on success, caches the login response and starts the profile
     * and game-info fetches. It then picks the next screen based on whether the account already
     * has a nickname.
     */
    protected void login(String username, String password) {


        UserAPI.login(this, username, password, new ResponseHandler() {

            @Override
            public void onStart() {
                if (!progress.isShowing()) {
                    progress.show();
                }
            }

            @Override
            public void onSuccess(String content) {
                // The body is parsed into UserLogin, and the raw JSON string, not the parsed
                // object, is what goes into the login cache.
                UserLogin info = JSON.parseObject(content, UserLogin.class);
                if(info != null){
                    UserManager.getInstance().refreshUserLoginCache(RegisterActivity.this, content);
                    // Both fetches are started without waiting for each other or for navigation;
                    // each fills its own cache when its response arrives.
                    refreshUserInfoCache(info.getId()); //获取个人信息
                    requestGameInfo(info.getId());
                }
                // A non-empty nickname goes straight into the app through loginIM; an empty one
                // sends the user to CompleteInfoActivity to fill in a profile first.
                if (!TextUtils.isEmpty(info.getNickname()))
                    loginIM(info);
                else {
                    Intent intent = new Intent(RegisterActivity.this, CompleteInfoActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String content, String msg) {
                T.showMsgS(RegisterActivity.this, msg);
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
     * Fetches the profile for uid and caches the raw JSON; an empty body shows a load-failure
     * message, and a request failure is ignored.
     */
    protected void refreshUserInfoCache(long uid) {
        UserAPI.getUserData(this, uid, new ResponseHandler() {


            @Override
            public void onSuccess(String content) {
                if (TextUtils.isEmpty(content)) {
                    T.showMsgS(RegisterActivity.this, "加载个人信息失败");
                } else {
                    UserManager.getInstance().cacheUserInfo(content, RegisterActivity.this);
                }
            }

            @Override
            public void onFailure(String content, String msg) {
            }
        });
    }

    private void sendMsgCode() {
        // Starts the 60-second countdown, ticking each second, before the request, so the button
        // is locked at once and a second tap cannot send a second code.
        TimeCount time = new TimeCount(60000, 1000);
        time.start();
        UserAPI.getMsgCode(RegisterActivity.this, username, UserAPI.TextMessagePurpose.ADD_USER.name(), new ResponseHandler() {
            @Override
            public void onStart() {
                if (!progress.isShowing()) {
                    progress.show();
                }
            }

            @Override
            public void onSuccess(String content) {
                T.showMsgS(RegisterActivity.this, "已发送验证码");
            }

            @Override
            public void onFailure(String content, String msg) {
                T.showMsgS(RegisterActivity.this, "验证码发送失败");
                // cancel stops further ticks, and calling onFinish directly puts the button back
                // to clickable "重新发送" right away instead of after 60 s.
                time.cancel();
                time.onFinish();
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
     * Validates the phone number, then asks the server whether it exists. A success response does
     * nothing. Only a failure whose body parses to status 1001 goes on to sendMsgCode.
     */
    private void checkUser() {
        if (checkUserName()) {

            UserAPI.isExists(this, username, new ResponseHandler() {


                @Override
                public void onStart() {
                    if (!progress.isShowing()) {
                        progress.show();
                    }
                }

                @Override
                public void onSuccess(String content) {

                }

                @Override
                public void onFailure(String content, String msg) {
                    try {
                        // A null parse shows a network error, status 1001 sends the code, and any
                        // other status shows the server message. A parse exception is only
                        // printed.
                        ErrorModel bean = JSON.parseObject(content, ErrorModel.class);
                        if (bean == null) {
                            T.showMsgS(RegisterActivity.this, "网络异常");
                        } else if (bean.getStatus() == 1001) {
                            sendMsgCode();
                        } else {
                            T.showMsgS(RegisterActivity.this, msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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


    //检查表单
    private boolean checkForm() {
        // Checks run in order: phone number, SMS code present, password present, then password
        // format. The first failure shows its message and the method returns false.
        boolean flag = false;
        //用户名和密码均为非空且有效；
        password = passwordEt.getText().toString().trim();
        code = codeEt.getText().toString().trim();
        if (checkUserName()) {
            if (TextUtils.isEmpty(code)) {
                T.showMsgS(this, "请输入短信验证码!");
            } else if (TextUtils.isEmpty(password)) {
                T.showMsgS(this, "密码不能为空");
            } else if (!CommonUtil.isPasswordValid(password)) {
                T.showMsgS(this, getString(R.string.pwd_hint));
            } else {
                flag = true;
            }
        }


        return flag;
    }

    //检查用户名
    private boolean checkUserName() {
        boolean flag = false;

        // Sets the shared username field even when validation fails, so it always holds the last
        // trimmed input.
        username = phonenumEt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showMsgS(this, "手机号不能为空");
        } else if (!CommonUtil.isPhoneNumberValid(username)) {
            T.showMsgS(this, "手机号格式有误");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Drives the code button's countdown label and turns clickability off on each tick and back on
     * at the end.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            codeButton.setText("重新发送");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            codeButton.setClickable(false);
            // Integer division drops the remainder, so 45 300 ms left shows "45秒后重发".
            codeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    //游戏信息
    private void requestGameInfo(long uid) {
        GameAPI.getUserGameInfo(this, uid, new ResponseHandler() {
            @Override
            public void onFailure(String content, String msg) {
            }

            @Override
            public void onSuccess(String content) {
                if (!TextUtils.isEmpty(content)) {
                    UserManager.getInstance().setGameRankInfo(RegisterActivity.this,content);
                }
            }
        });
    }

    /**
     * Saves the access token, user id and IM token under the keys "token", "userid" and "imtoken",
     * then starts SplashActivity and finishes this screen.
     */
    private void loginIM(UserLogin bean) {
        //缓存用户信息
        ShareUtils.getInstance(getApplicationContext()).putString("token", bean.getAccessAuthToken());
        ShareUtils.getInstance(getApplicationContext()).putString("userid", bean.getId() + "");
        ShareUtils.getInstance(getApplicationContext()).putString("imtoken", bean.getImToken());

        String userToken = ShareUtils.getInstance(this).getString("imtoken");
        Intent mIntent = new Intent(RegisterActivity.this, SplashActivity.class);
        mIntent.putExtra("1",666);
        startActivity(mIntent);
        finish();
    }
}
