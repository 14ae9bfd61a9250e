/*
 * A RelativeLayout with only the constructor used when inflating from XML; it adds no behaviour.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * “我的”页面的菜单行
 */
public class CustomMineRelativeLayout extends RelativeLayout {

    public CustomMineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
