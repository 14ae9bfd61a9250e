/*
 * Static helper that gives a ListView a fixed height covering all of its rows, measuring each row
 * as a view built fresh by the adapter.
 */
package com.belvora.chemoo.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 让嵌在可滚动布局里的ListView显示全部条目
 */
public class CustomListView {

    /**
     * Measures every item, sets the list's height to the sum (items, dividers and padding) and
     * returns that height.
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int count = adapter.getCount();
        // Before layout the width is 0, so rows are then measured at their natural width instead
        // of the list's inner width.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth() - listView.getPaddingLeft()
                        - listView.getPaddingRight(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < count; i++) {
            // Builds a new view per row (no convertView); the list must already have an adapter
            // and layout params.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        if (count > 1) {
            // n rows have n - 1 dividers, so three 50 px rows with a 1 px divider and no padding
            // give 152.
            height += listView.getDividerHeight() * (count - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        return height;
    }
}
