/*
 * Title-bar activity that hosts a pull-to-refresh WebView from view_webview. initView finds the
 * views, enables JavaScript, installs its own WebViewClient and WebChromeClient, and can add a
 * footer from getBottomViewResourceId. The WebViewClient loads every link in place and shows the
 * progress dialog while a page loads. It also sets hasError so that onPageFinished can show the
 * error layout, and tapping that layout reloads. The WebChromeClient ends the pull-refresh
 * animation at full progress and swaps the web view for a full-screen custom view, such as video,
 * and back. Lifecycle overrides pause and resume WebView timers, leave full screen on stop and
 * destroy the web view.
 */
package com.belvora.chemoo.ui.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.CustomWebView;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshWebView;

public class BaseWebViewActivity extends TitleActivity {
    /**
     * Web页面容器
     *
     */
    public CustomWebView webView;
    /**
     * 刷新控件
     *
     */
    public PullToRefreshWebView refreshWebView;
    /**
     * Parent of the refresh view; a footer passed to addBottomView is inserted here.
     */
    public RelativeLayout webLayout;
    /**
     * 设置对象
     *
     */
    public WebSettings webSettings;
    /**
     * 标题栏TextView
     *
     */
    private TextView titleTv;
    /**
     * 标题栏左侧按钮
     *
     */
    private TextView leftTv;
    /**
     * 标题栏右侧按钮
     *
     */
    private TextView rightTv;
    /**
     * title栏
     *
     */
    private RelativeLayout titleBar;
    /**
     * 页面标题栏
     *
     */
    public RelativeLayout contentTitleBar;
    /**
     * 页面标题栏左侧按钮
     *
     */
    public ImageView contentLeftIv;
    /**
     * 页面标题栏TextView
     *
     */
    public TextView contentTitleTv;

    /**
     * 视频全屏播放控件容器
     */
    private FrameLayout customViewContainer;
    /**
     * 视频播放控件
     */
    private View customView;
    /**
     * 视频播放WebChromeClient接口
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * 错误提示页面
     */
    private View errorLayout;
    /**
     * 错误提示lable
     */
    private TextView errorTv;

    /**
     * 错误
     */
    private boolean hasError;
    /**
     * 底部view
     */
    private View bottomView;

    @Override
    protected int getContentResId() {
        return R.layout.view_webview;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // super runs first so the title bar views exist and the content layout is inflated before
        // the lookups below.
        super.initView(savedInstanceState);
        titleTv = getTitleTv();
        leftTv = getLeftTv();
        rightTv = getRightTv();
        titleBar = getTitleBar();
        contentTitleBar = (RelativeLayout) findView(R.id.content_title_bar_layout);
        contentLeftIv = (ImageView) findView(R.id.content_title_bar_leftIv);
        contentTitleTv = (TextView) findView(R.id.content_title_bar_titleTv);
        webLayout = (RelativeLayout) findView(R.id.webLayout);
        refreshWebView = (PullToRefreshWebView) findView(R.id.webview);
        // Only pulling down from the top starts a refresh; there is no pull-up loading.
        refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        customViewContainer = (FrameLayout) findView(R.id.webview_container);
        errorLayout = findView(R.id.errorLayout);
        errorTv = (TextView) findView(R.id.errorView);
        initWebView();
        int bottomViewResId = getBottomViewResourceId();
        // Zero, the default from getBottomViewResourceId, means no footer. Inflating with the root
        // as parent, without attaching, gives the footer layout params, which addBottomView reads.
        if (bottomViewResId > 0) {
            bottomView = getLayoutInflater().inflate(bottomViewResId, getRootView(), false);
            addBottomView(bottomView);
        }
    }

    /**
     * 添加底部view
     */
    public void addBottomView(View view) {
        // A view with id 0 is given R.id.bottom_view, so the ABOVE rule below has an id to point
        // at.
        if (view.getId() == 0) {
            view.setId(R.id.bottom_view);
        }
        // The view must already have layout params, such as those from inflating with a parent;
        // only its width and height carry over.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(layoutParams.width,
                layoutParams.height);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, R.id.webLayout);
        // Inserted at index 0, so it comes before the refresh view among webLayout's children.
        webLayout.addView(view, 0, rl);
        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) refreshWebView
                .getLayoutParams();
        // The web view sits above the footer and keeps its own margins.
        webLayoutParams.addRule(RelativeLayout.ABOVE, view.getId());
        webLayoutParams.setMargins(webLayoutParams.leftMargin, webLayoutParams.topMargin,
                webLayoutParams.rightMargin, webLayoutParams.bottomMargin);
        this.bottomView = view;
    }

    /**
     * Subclasses return a layout id to get a footer; any value greater than zero is inflated.
     */
    protected int getBottomViewResourceId() {
        return 0;
    }


    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        // Subclasses that override initData keep this setting only if they call super.
        progress.setCanceledOnTouchOutside(true);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        // WebView的刷新控件的初始化
        webView = refreshWebView.getRefreshableView();
        // 获取WebView的设置
        webSettings = webView.getSettings();
        // LOAD_DEFAULT follows the normal HTTP cache rules.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置支持Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    protected void setListener() {
        contentLeftIv.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.errorLayout:
                // Cleared before the reload so that a successful retry does not show the error
                // layout again at onPageFinished.
                hasError = false;
                webView.reload();
                break;
            case R.id.content_title_bar_leftIv:
                onLeftClick(v);
                break;
            default:
                break;
        }
    }


    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this web view; returning true stops the default handling so the
            // page is not loaded twice.
            // The subclass hook is called before loading starts; returning true from it blocks
            // navigation.
            if (!BaseWebViewActivity.this.shouldOverrideUrlLoading(view, url)) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Reset at the start of each load, so an error from an earlier page does not carry
            // over.
            hasError = false;
            errorLayout.setVisibility(View.GONE);
            // The isShowing checks stop show and dismiss from running twice when callbacks repeat,
            // for example when a redirect fires onPageStarted again.
            if (progress != null && !progress.isShowing()) {
                progress.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            refreshWebView.onRefreshComplete();
            // onReceivedError only records the failure; the error layout is shown here, once the
            // page finishes.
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
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            refreshWebView.onRefreshComplete();
            // Set between onPageStarted and onPageFinished, which reads it.
            hasError = true;
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Ends the pull-refresh animation when loading reaches 100, even before
            // onPageFinished.
            if (newProgress == 100) {
                refreshWebView.onRefreshComplete();
            }
        }

        // 视频播放相关的方法

        @Override
        public void onShowCustomView(View view, int requestedOrientation,
                                     CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // Only one custom view is allowed at a time; a second request is answered by telling
            // its callback the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // 全屏播放时隐藏titleBar
            titleBar.setVisibility(View.GONE);
            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The guard makes this a no-op beyond super when not in full screen, for example when
            // called through hideCustomView.
            if (customView != null) {
                // 显示titleBar
                titleBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                // Hide the custom view.
                customView.setVisibility(View.GONE);
                // Remove the custom view from its container.
                customViewContainer.removeView(customView);
                // Tells the WebView that full screen has ended; clearing customView afterwards
                // makes inCustomView return false.
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        }

    };

    /**
     * 可以复写，在其中做一些处理后调用，做页面跳转的拦截管理
     *
     * @param view
     * @param url
     * @return
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The default of false lets the client load every URL in this web view.
        return false;

    }

    /**
     * 是否正在全屏播放
     *
     * @return
     */
    public boolean inCustomView() {
        return (customView != null);
    }

    /**
     * 全屏播放时隐藏
     */
    public void hideCustomView() {
        // 调用WebChromeClient全屏关闭接口
        webChromeClient.onHideCustomView();
    }

    /**
     * resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
     */
    @Override
    protected void onResume() {
        // 重新激活WEB页面
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 挂起WEB页面Timer接口
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving full screen here restores the title bar and web view before the activity is
        // hidden.
        if (inCustomView()) {
            hideCustomView();
        }
    }

    @Override
    protected void onDestroy() {
        // 释放webview资源
        if (webView != null) {
            // The parent may be null or removal may fail; errors are ignored so that destroy is
            // still reached with the view detached where possible.
            try {
                ((ViewGroup)webView.getParent()).removeView(webView);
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
}
