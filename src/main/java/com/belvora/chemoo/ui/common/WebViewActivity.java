/*
 * Opens a web page in the base web view screen: the title and url extras of the launching intent
 * set the title bar, the content title and the page to load.
 */
package com.belvora.chemoo.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String KEY_EXTRA_TITLE = "title";
    public static final String KEY_EXTRA_URL = "url";

    private String title;
    private String url;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setLeftIcon(R.drawable.titlebar_icon_back);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent,savedInstanceState);
        // Both extras come from getIntent(); an empty title leaves the default title, and an empty
        // url loads nothing.
        title = getIntent().getStringExtra(KEY_EXTRA_TITLE);
        url = getIntent().getStringExtra(KEY_EXTRA_URL);

        if(!TextUtils.isEmpty(title)){
            setTitleText(title);
            contentTitleTv.setText(title);
        }
        if(!TextUtils.isEmpty(url)){
            webView.loadUrl(url);
        }

    }
}
