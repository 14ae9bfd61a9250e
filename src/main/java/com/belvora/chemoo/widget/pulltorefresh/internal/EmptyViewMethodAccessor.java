package com.belvora.chemoo.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Simple Interface which allows PullToRefreshBase to 'hook' into certain
 * methods being called in the wrapped AdapterView. This is needed so that we
 * can add/remove the Empty View at the correct time. This is used instead of
 * overriding methods since the common AdapterView subclasses have inconsistent
 * listener methods which need to be 'hooked' into.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * This is used to call setEmptyView on the underlying AdapterView class
	 * 
	 * @param emptyView - View to set to empty View
	 */
	public void setEmptyView(View emptyView);

	/**
	 * This is used to call setEmptyViewInternal on the underlying AdapterView
	 * class
	 * 
	 * @param emptyView - View to set to empty View
	 */
	public void setEmptyViewInternal(View emptyView);
}
