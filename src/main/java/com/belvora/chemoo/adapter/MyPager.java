package com.belvora.chemoo.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the ranking pages (RankActivity), switched by swiping or by the tabs above it.
 */
public class MyPager extends ViewPager {

    public MyPager(Context context) {
        super(context);
    }

    /**
     * This constructor is needed for inflation from XML, which passes the layout attributes.
     */
    public MyPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
