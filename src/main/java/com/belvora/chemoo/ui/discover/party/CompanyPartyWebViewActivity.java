/*
 * Shows a party's detail page in a pull-to-refresh WebView, loaded from the URL passed under
 * KEY_EXTRA_URL. The first load, a pull-down and a tap on the error layout each clear hasError and
 * request the URL with the current time appended as a query string. The WebViewClient shows the
 * progress dialog when a page starts and sets hasError when loading fails. When the page finishes,
 * it ends the refresh and shows or hides the error layout according to that flag.
 */
package com.belvora.chemoo.ui.discover.party;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.widget.CustomWebView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshWebView;

public class CompanyPartyWebViewActivity extends TitleActivity implements
		PullToRefreshBase.OnRefreshListener2<CustomWebView> {

	public static final String KEY_EXTRA_URL = "key_extra_url";
	/** 显示页面加载状态的布局 */
	private View errorLayout;
	/** 显示页面加载失败的提示 */
	private TextView errorTv;
	private PullToRefreshWebView refreshWebView;
	private WebView webView;
	private WebSettings webSettings;
	private String url;

	@Override
	protected int getContentResId() {
		return R.layout.view_webview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("活动详情");
		refreshWebView = (PullToRefreshWebView) findView(R.id.webview);
		// Only pull-down is enabled, which is why onPullUpToRefresh is empty.
		refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		errorLayout = findView(R.id.errorLayout);
		errorTv = (TextView) findView(R.id.errorView);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// Lets the user dismiss the loading dialog by tapping outside it.
		progress.setCanceledOnTouchOutside(true);
		initWebView();
		url = intent.getStringExtra(KEY_EXTRA_URL);
		// The appended time makes the requested URL differ on every load.
		webView.loadUrl(url + "?" + System.currentTimeMillis());
	}

	/** 配置webView */
	private void initWebView() {
		webView = refreshWebView.getRefreshableView();
		webSettings = webView.getSettings();
		//webView使用默认的缓存策略
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		//开启javaScript脚本支持
		webSettings.setJavaScriptEnabled(true);
		// JavaScript is on, and navigation is routed through webViewClient.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	protected void setListener() {
		refreshWebView.setOnRefreshListener(this);
		errorLayout.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.errorLayout:
			hasError = false;
			webView.loadUrl(url + "?" + System.currentTimeMillis());
			break;
		}
	}

	@Override
	protected void onResume() {
		// JavaScript timers are paused while the screen is in the background and resumed when it
		// returns.
		webView.resumeTimers();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.pauseTimers();
		super.onPause();
	}

	/**
	 * 页面加载时显示进度对话框，加载结束后根据是否出错显示错误提示
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens in this same WebView instead of being handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			errorLayout.setVisibility(View.GONE);
			if (progress != null && !progress.isShowing()) {
				progress.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			refreshWebView.onRefreshComplete();
			// hasError was set by onReceivedError during this load, so a failed page leaves the
			// tappable error layout visible.
			if (hasError) {
				errorLayout.setVisibility(View.VISIBLE);
			} else {
				errorLayout.setVisibility(View.GONE);
			}
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			refreshWebView.onRefreshComplete();
			// Only recorded here; the error layout changes once onPageFinished runs.
			hasError = true;
		}
	};

	/** 加载页面是否含有错误 */
	private boolean hasError;

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The view is detached from its parent before destroy. Each cleanup step swallows its
			// own exception, so destroy and super.onDestroy still run.
			try {
				((ViewGroup) webView.getParent()).removeView(webView);
			} catch (Exception e) {
			}
			try {
				webView.removeAllViews();
			} catch (Exception e) {
			}
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<CustomWebView> refreshView) {
		hasError = false;
		webView.loadUrl(url + "?" + System.currentTimeMillis());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<CustomWebView> refreshView) {

	}

}
