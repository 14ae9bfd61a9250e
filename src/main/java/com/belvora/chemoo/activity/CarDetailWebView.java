package com.belvora.chemoo.activity;

import com.belvora.chemoo.ui.common.WebViewActivity;

/**
 * 车型详情页：加载"url"页面，标题取"title"（"picurl"、"price"不参与显示）
 */
public class CarDetailWebView extends WebViewActivity {
}
