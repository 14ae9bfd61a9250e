/*
 * ScrollView that lets its first child be dragged past the top or bottom edge and then springs it
 * back. At finger-down, dispatchTouchEvent records whether a downward or upward pull is allowed.
 * On each move it shifts the child by the drag distance through translationY, capped at MAX_SPAN,
 * instead of scrolling. On release or cancel, scrollToOrginial animates the translation back to 0
 * over ANIM_DURING ms.
 */
package com.belvora.chemoo.widget;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 顶部、底部粘性滑动
 */
public class ElasticScrollView extends ScrollView {

    /**
     * Largest translation in pixels, in either direction.
     */
    private static final int MAX_SPAN = 400;

    private static final int ANIM_DURING = 300;

    private boolean isMove;

    private boolean canPullDown;

    private boolean canPullUp;

    private float mDownY;

    private View mContentView;

    private TimeInterpolator mInterpolator;

    public ElasticScrollView(Context context) {
        this(context, null);
    }

    public ElasticScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child is captured only here after inflation, so the view is meant to be inflated
        // with its content child; the touch and pull checks use it directly.
        if (getChildCount() > 0) {
            mContentView = getChildAt(0);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownY = ev.getY();
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                isMove = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isMove) {
                    scrollToOrginial();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                boolean wasMove = isMove;
                float moveY = ev.getY();
                float delta = moveY - mDownY;
                // A drag must pass 10 px to count as a pull; dragging 520 px down from the top
                // gives delta 520, which is clamped to 400.
                if (delta > 10 && canPullDown) {
                    if (delta >= MAX_SPAN) {
                        delta = MAX_SPAN;
                    }
                    mContentView.setTranslationY(delta);
                    isMove = true;
                }

                if (delta < -10 && canPullUp) {
                    if (delta <= -MAX_SPAN) {
                        delta = -MAX_SPAN;
                    }
                    mContentView.setTranslationY(delta);
                    isMove = true;
                }
                // On the first move that starts a pull, a cancel copy is sent so the ScrollView
                // stops its own scrolling and children drop their pressed state; the copy is
                // recycled because obtain allocated it.
                if (isMove && !wasMove) {
                    // Cancel the gesture for the ScrollView and its children once pulling starts.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
        }
        // While pulling, events are consumed without reaching the ScrollView, so it cannot scroll
        // at the same time.
        return isMove || super.dispatchTouchEvent(ev);
    }

    /**
     * 动画返回初始状态
     */
    private void scrollToOrginial() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(mContentView, "translationY",
                mContentView.getTranslationY(), 0);
        anim.setDuration(ANIM_DURING);
        if (mInterpolator != null) {
            anim.setInterpolator(mInterpolator);
        }
        anim.start();
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.mInterpolator = interpolator;
    }

    /**
     * 判断是顶部否可以被下拉
     */
    private boolean isCanPullDown() {
        // True at the top, or when the content's bottom is above the viewport's bottom.
        return getScrollY() == 0 || mContentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * 判断是否可以被向上拉
     */
    private boolean isCanPullUp() {
        // True when scrolled to the end; content 600 px tall in an 800 px view passes both checks,
        // so a short list can be pulled either way.
        return mContentView.getHeight() <= getHeight() + getScrollY();
    }
}
