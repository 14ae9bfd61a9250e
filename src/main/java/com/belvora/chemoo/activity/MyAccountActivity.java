/*
 * Shows the user's balance and links to the account actions. initData fetches the user info,
 * parses it with fastjson into UserLogin, and writes the money value into tv_balance. A progress
 * dialog is shown on start and dismissed on finish. Tapping a row opens the recharge screen
 * (closing this one), a web page for withdrawal, or MoneyDetailsActivity.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.user.WebViewActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.belvora.chemoo.vo.UserLogin;

/**
 * @Description: 我的余额
 */
public class MyAccountActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_balance;
    private RelativeLayout rl_pay, rl_details, rl_fund;
    /**
     * Last balance fetched from the server. It stays 0 until a response arrives.
     */
    private double yue = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_myaccount;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rl_pay = (RelativeLayout) findViewById(R.id.rl_pay);
        rl_fund = (RelativeLayout) findViewById(R.id.rl_fund);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_details = (RelativeLayout) findViewById(R.id.rl_details);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        CommonAPI.get(this, "http://api.service-one.example/user/info?", new ResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        progress.show();
                    }

                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        // On failure only a message appears, and tv_balance keeps its layout text.
                        T.showMsgL(getApplicationContext(), exceptionString);
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        UserLogin bean = JSON.parseObject(responseString, UserLogin.class);
                        yue = bean.getMoney();
                        // Zero is shown as "0.00元". Other values use Java's double-to-string
                        // conversion, so 12.5 becomes "12.5元" and 3.0 becomes "3.0元".
                        tv_balance.setText(yue == 0 ? "0.00元" : yue + "元");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progress.dismiss();
                    }
                }
        );
    }

    @Override
    protected void setListener() {
        rl_pay.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        rl_details.setOnClickListener(this);
        rl_fund.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        // One Intent is shared by all cases, and each case sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_pay:
                intent.setClass(this, RechargeActivity.class);
                startActivity(intent);
                // This screen finishes after starting the recharge screen, so back from there does
                // not return here.
                finish();
                break;
            case R.id.rl_fund:
                intent.setClass(this, WebViewActivity.class);
                // WebViewActivity receives the page address and the title under these two extra
                // keys.
                intent.putExtra("webview_url", "http://api.service-two.example/web/withdrawal");
                intent.putExtra("webview_title", "提现");
                startActivity(intent);
                break;
            case R.id.rl_details:
                intent.setClass(this, MoneyDetailsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
