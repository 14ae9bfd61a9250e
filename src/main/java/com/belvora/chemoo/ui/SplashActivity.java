package com.belvora.chemoo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.ShareUtils;
import com.belvora.chemoo.vo.CarBrandVO;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：加载车型品牌，已登录时登录IM，然后进入主页
 */
public class SplashActivity extends BaseActivity {

    public static List<CarBrandVO> cars = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        String token = ShareUtils.getInstance(this).getString("token");
        if (!TextUtils.isEmpty(token)) {
            loginIM();
        }
        if (cars.isEmpty()) {
            loadCarBrands();
        } else {
            toMain();
        }
    }

    private void loginIM() {
        String userId = ShareUtils.getInstance(this).getString("userid");
        String imToken = ShareUtils.getInstance(this).getString("imtoken");
        LoginBusiness.loginIm(userId, imToken, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.d(SplashActivity.class, "IM登录失败：" + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                L.d(SplashActivity.class, "IM登录成功");
            }
        });
    }

    private void loadCarBrands() {
        CommonAPI.getCarBrand(this, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    cars.addAll(JSON.parseArray(responseString, CarBrandVO.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.d(SplashActivity.class, "车型品牌加载失败：" + statusCode);
            }

            @Override
            public void onFinish() {
                toMain();
            }
        });
    }

    private void toMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
