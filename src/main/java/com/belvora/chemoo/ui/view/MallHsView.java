/*
 * A HorizontalScrollView with only the XML inflation constructor; all scrolling comes from the
 * parent class.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 商城横向滚动栏 (MallFragment only declares it).
 */
public class MallHsView extends HorizontalScrollView {

    public MallHsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
