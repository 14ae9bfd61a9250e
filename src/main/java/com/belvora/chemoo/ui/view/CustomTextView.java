/*
 * Draws a capsule-shaped outline in the current text color over the normal text, made of two half
 * circles and two lines sized from the view's width and height.
 */
package com.belvora.chemoo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 自定义TextView
 * 能够画出适合任意长度和宽度的边界，如按钮等
 * */

public class CustomTextView extends  AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Text is drawn first so the outline lies on top of it.
        super.onDraw(canvas);
        /**
         * 只需画出以下图形：
         * (1) 左边1/2圆; (2) 右边1/2圆; (3) 上方直线; (4) 下方直线
         * */
        Paint mPaint=new Paint();
        mPaint.setColor(getCurrentTextColor());
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);

        /**左半边圆*/
        RectF oval = new RectF(1,1,getHeight(),getHeight()-1);
        // Angles run clockwise from 3 o'clock, so starting at -270° (the bottom) and sweeping 180°
        // traces the left half. E.g. height 40 gives an oval from 1 to 40 and lines from x=20 to
        // width-20.
        canvas.drawArc(oval,-270f,180f,false,mPaint);
        /**右半边圆*/
        RectF ovalRight = new RectF(getWidth()-getHeight(),1,getWidth()-1,getHeight()-1);
        // Starting at -90° (the top) and sweeping 180° clockwise traces the right half down to the
        // bottom.
        canvas.drawArc(ovalRight,-90f, 180f, false, mPaint);
        /**上方直线*/
        canvas.drawLine(getHeight()/2,1,getWidth()-getHeight()/2,1, mPaint);
        /**下方直线*/
        canvas.drawLine(getHeight()/2,getHeight()-1,getWidth()-getHeight()/2,getHeight()-1,mPaint);
    }
}
