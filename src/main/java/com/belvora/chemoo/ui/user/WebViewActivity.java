/*
 * Shows a web page in a WebView under a title bar with a back icon; initData reads the page
 * address and title from the "webview_url" and "webview_title" intent extras, sets the title text
 * and loads the address, and tapping the left icon finishes the activity.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;

public class WebViewActivity extends TitleActivity {

	@Override
	protected int getContentResId() {
		return R.layout.activity_webview;
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initView(savedInstanceState);

		setLeftIcon(R.drawable.titlebar_icon_back);
		
		Intent intent1 = getIntent();
		String url = intent1.getStringExtra("webview_url");
		String title = intent1.getStringExtra("webview_title");
		setTitleText(title);
		WebView webview = (WebView) findView(R.id.common_webview);
		webview.loadUrl(url);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onViewClick(View v) {
		
	}

    @Override
    protected void onLeftClick(View leftTv) {
        finish();
    }

}
