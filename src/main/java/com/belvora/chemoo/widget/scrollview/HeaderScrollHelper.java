package com.belvora.chemoo.widget.scrollview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Knows the scrollable view under a HeaderViewPager's header: whether it is scrolled to its top,
 * and how to hand it the rest of a fling once the header is gone.
 */
public class HeaderScrollHelper {

    /**
     * A page (usually a fragment) that shows a scrollable view under the header.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer container;

    /**
     * Set this when the page changes. null means no scrollable view.
     */
    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    private View getScrollableView() {
        // With no container, isTop() is true and fling does nothing.
        return container == null ? null : container.getScrollableView();
    }

    /**
     * True when there is no scrollable view or it shows its first content at the top.
     */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * Flings the scrollable view upwards (its content moves up) with the given speed in px/s.
     */
    public void fling(int velocityY) {
        View view = getScrollableView();
        // Only AbsListView and ScrollView take the fling. Any other view type ignores it.
        if (view instanceof AbsListView) {
            ((AbsListView) view).fling(velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        }
    }
}
