/*
 * Places its children at equal angles on a circle centred in the layout, the first at the top and
 * the rest clockwise. Measuring gives each child its own size and gives the layout the size its
 * parent offers. onLayout then pulls the radius in by half the widest and half the tallest child
 * so that each child stays inside.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把子控件均匀排列在一个圆上：第一个在正上方，顺时针排列
 * (the same angles as the axes of SpiderWebScoreView). The circle is as large as fits the layout
 * with the largest child still inside it.
 */
public class CircularLayout extends ViewGroup {

    public CircularLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            maxWidth = Math.max(maxWidth, getChildAt(i).getMeasuredWidth());
            maxHeight = Math.max(maxHeight, getChildAt(i).getMeasuredHeight());
        }
        float cx = (r - l) / 2f;
        float cy = (b - t) / 2f;
        // For a 300 x 200 layout whose largest child is 60 x 40: cx is 150, cy is 100, and radius
        // is min(120, 80) = 80.
        float radius = Math.min(cx - maxWidth / 2f, cy - maxHeight / 2f);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Starts at -90 degrees, straight up, because screen y grows downward. With four
            // children the angles are -90, 0, 90 and 180, which puts them at the top, right,
            // bottom and left.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / count;
            int left = Math.round(cx + radius * (float) Math.cos(angle) - w / 2f);
            int top = Math.round(cy + radius * (float) Math.sin(angle) - h / 2f);
            child.layout(left, top, left + w, top + h);
        }
    }
}
