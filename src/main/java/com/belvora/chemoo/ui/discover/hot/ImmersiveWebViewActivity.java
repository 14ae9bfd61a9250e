/*
 * Shows a web page through WebViewActivity, but hides the content title text and turns off
 * pull-to-refresh on the web view.
 */
package com.belvora.chemoo.ui.discover.hot;

import android.os.Bundle;

import com.belvora.chemoo.ui.common.WebViewActivity;
import com.belvora.chemoo.widget.CustomWebView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;

/**
 * 沉浸式网页详情Activity
 */

public class ImmersiveWebViewActivity extends WebViewActivity implements CustomWebView.OnScrollListener {

    private int scrollHeight = 500;

    private int hoderDistance = 5;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Transparent text keeps the title view in the layout while making its text invisible.
        contentTitleTv.setTextColor(this.getResources().getColor(
                android.R.color.transparent));
        // The page can no longer be refreshed by pulling.
        refreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    public void onScroll(int l, int t, int oldl, int oldt) {
    }

}
