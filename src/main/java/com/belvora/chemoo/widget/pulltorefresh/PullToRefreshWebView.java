/*
 * Puts a CustomWebView, built from the container's XML attributes, inside the pull-to-refresh
 * container; a pull starts only when the page cannot scroll further.
 */
package com.belvora.chemoo.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.belvora.chemoo.widget.CustomWebView;

public class PullToRefreshWebView extends PullToRefreshBase<CustomWebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CustomWebView createRefreshableView(Context context, AttributeSet attrs) {
		return new CustomWebView(context, attrs);
	}
}
