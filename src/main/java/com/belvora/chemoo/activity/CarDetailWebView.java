/*
 * Adds a price bar under a car page that the base web view screen loads. It names the layout for
 * that bar, and once the base setup has run it writes the guide price from the starting intent
 * into the bar.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.common.WebViewActivity;

/**
 * 车型详情页：加载"url"页面，标题取"title"，底部显示"price"（指导价）
 */
public class CarDetailWebView extends WebViewActivity {

    @Override
    protected int getBottomViewResourceId() {
        return R.layout.view_car_price;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // If the intent has no "price" extra, string concatenation makes the text read "指导价：null".
        super.initData(intent, savedInstanceState);
        ((TextView) findViewById(R.id.tv_price)).setText("指导价：" + getIntent().getStringExtra("price"));
    }
}
