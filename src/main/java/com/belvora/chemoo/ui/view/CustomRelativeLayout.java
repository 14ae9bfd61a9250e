/*
 * A RelativeLayout that only supplies the XML inflation constructor and changes nothing else.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 热门页面各栏目的标题行
 */
public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
