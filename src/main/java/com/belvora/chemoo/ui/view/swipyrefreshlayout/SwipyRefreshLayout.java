/*
 * Adapts the support-library pull-to-refresh layout so its listener is told the gesture direction.
 * Each refresh the base layout reports is forwarded with TOP, because the base class knows only
 * one direction. The colour setter passes its four values straight to the base class.
 */
package com.belvora.chemoo.ui.view.swipyrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局（只包含一个子控件）：子控件已在顶部时下拉，松手后回调
 * onRefresh(SwipyRefreshLayoutDirection.TOP) and shows the progress bar until setRefreshing(false).
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs an adapter on the base class that captures the given listener, so a null listener
     * only fails with a NullPointerException when a refresh fires.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    /**
     * Colours (resource ids) of the progress bar, used in turn.
     */
    public void setColorSchemeResources(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        setColorScheme(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }
}
