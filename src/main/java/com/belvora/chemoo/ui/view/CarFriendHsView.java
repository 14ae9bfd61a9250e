package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belvora.chemoo.adapter.LiveHorizontalScrollViewAdapter;

/**
 * 车友横向滚动列表：把适配器的每一项横向排成一行
 * The row container is made here, so the view takes no children in the layout XML.
 */
public class CarFriendHsView extends HorizontalScrollView {

    private LinearLayout mContainer;

    public CarFriendHsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scrollbar is hidden.
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView takes one direct child. The WRAP_CONTENT width lets the row grow
        // wider than the view so that it scrolls.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the row with the first count items of the adapter.
     */
    public void initDatas(LiveHorizontalScrollViewAdapter adapter, int count) {
        // Old items are removed first. getView receives no convertView, so every item view is
        // created fresh. count must not exceed the adapter's count.
        mContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            mContainer.addView(adapter.getView(i, null, mContainer));
        }
    }
}
