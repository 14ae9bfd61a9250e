package com.belvora.chemoo.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical layout whose first child is a header and the rest (e.g. tabs and a ViewPager) the
 * content. Dragging up first scrolls the header away, up to topOffset pixels left at the top;
 * only then does the current scrollable view scroll. Dragging down brings the header back once
 * that view is at its top (or at once when the drag starts on the header).
 */
public class HeaderViewPager extends LinearLayout {

    private final HeaderScrollHelper scrollHelper = new HeaderScrollHelper();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private int topOffset = 0;
    private int maxY = 0;

    private float downX, downY, lastY;
    private boolean dragging;
    private boolean headerTouched;
    private boolean flingUp;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        scrollHelper.setCurrentScrollableContainer(container);
    }

    /**
     * Pixels of the header that stay when it is scrolled away, e.g. the height of a title bar
     * drawn over it.
     */
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
        // maxY is only worked out in onMeasure, so a new offset takes effect after the next
        // layout.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        if (header != null) {
            // The header is measured with an UNSPECIFIED height so it takes its full natural
            // height. The parent's limit does not cut it short, since only maxY depends on it.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            // maxY is how far the layout can scroll, e.g. a 600px header with topOffset 150 gives
            // 450. A header shorter than topOffset gives 0, so nothing scrolls.
            maxY = Math.max(header.getMeasuredHeight() - topOffset, 0);
        } else {
            maxY = 0;
        }
        // taller by maxY, so the content fills the screen once the header is scrolled away
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll is clamped to [0, maxY], including scrollBy and the fling steps. The header
        // never goes past its kept part or below its own top.
        super.scrollTo(x, Math.max(0, Math.min(y, maxY)));
    }

    /** Whether a vertical drag by dy (finger movement) should move the header. */
    private boolean movesHeader(float dy) {
        // A negative dy means the finger moves up. The header moves until it is scrolled away.
        if (dy < 0) {
            return getScrollY() < maxY;
        }
        // Moving down pulls a partly hidden header back only in two cases: the drag began on the
        // header, or the scrollable view is already at its top. Otherwise the inner view scrolls
        // first.
        return getScrollY() > 0 && (headerTouched || scrollHelper.isTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // The tracker exists because startTouch obtains it on ACTION_DOWN.
                velocityTracker.addMovement(ev);
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once dragging turns true, this view takes the rest of the gesture from the child under
        // the finger.
        return dragging;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = lastY = ev.getY();
        dragging = false;
        // A new touch stops a running fling where it is.
        scroller.forceFinished(true);
        View header = getChildAt(0);
        // downY is in view coordinates. Adding getScrollY converts it to content coordinates,
        // which is where header.getBottom() lies.
        headerTouched = header != null && downY + getScrollY() < header.getBottom();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A drag starts only past the touch slop, when the move is mostly vertical and would
        // actually move the header. Otherwise the child keeps the gesture.
        if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && movesHeader(dy)) {
            dragging = true;
            // Moving from here means the slop distance is not applied as a sudden jump.
            lastY = ev.getY();
            // Keeps outer views such as a parent scroller from taking the gesture while the header
            // moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(ev);
                checkDrag(ev);
                if (dragging) {
                    // The finger moving up makes lastY - y positive, so the content scrolls up.
                    scrollBy(0, (int) (lastY - ev.getY()));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && ev.getAction() == MotionEvent.ACTION_UP) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // The velocity is in pixels per second, capped at maxFlingVelocity. It is
                    // negated so that a positive value means scrolling up, the same sign as
                    // scrollY.
                    int velocity = (int) -velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        flingUp = velocity > 0;
                        // The bounds are practically open. computeScroll does the stopping itself,
                        // at 0 or maxY, so it can still read the velocity at that point.
                        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                        postInvalidateOnAnimation();
                    }
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // On an upward fling, once the header is gone, the remaining speed goes to the
            // scrollable view.
            if (flingUp && y >= maxY) {
                // header gone: the rest of the fling goes to the scrollable view
                scrollTo(0, maxY);
                scrollHelper.fling((int) scroller.getCurrVelocity());
                scroller.forceFinished(true);
            } else if (!flingUp && y <= 0) {
                scrollTo(0, 0);
                scroller.forceFinished(true);
            } else {
                scrollTo(0, y);
                // Asks for the next frame until the fling ends or hits an end.
                postInvalidateOnAnimation();
            }
        }
    }
}
