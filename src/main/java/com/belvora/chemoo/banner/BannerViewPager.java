/*
 * Banner pager that advances automatically. A self-rescheduling task moves one page forward every
 * three seconds and wraps to the first page after the last. The task is stopped while a finger is
 * down and when the view leaves the window. It is restarted on release, on attach and when an
 * adapter is set. setBannerAdapter must come before setBannerItemClick, which otherwise does
 * nothing.
 */
package com.belvora.chemoo.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 轮播图：a ViewPager that moves on to the next picture every few seconds (back to the first after
 * the last) while it is shown and not touched; neighbouring pages are shrunk by YZoomTransFormer.
 */
public class BannerViewPager extends ViewPager {

    private static final long INTERVAL = 3000;

    public interface OnBannerItemClick<T> {
        void onClick(T data);
    }

    private BannerAdapter bannerAdapter;

    /**
     * Posts itself again after every run, even with zero or one page, so the loop keeps running
     * until removeCallbacks stops it.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = bannerAdapter == null ? 0 : bannerAdapter.getCount();
            if (count > 1) {
                // With 4 pages, page 3 goes to (3 + 1) % 4 = 0, back to the first page.
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pages are scaled by a factor of 0.8 as they move off-centre.
        setPageTransformer(false, new YZoomTransFormer(0.8f));
    }

    /**
     * The adapter is also kept in a field, because the timer and setBannerItemClick need the
     * BannerAdapter type.
     */
    public void setBannerAdapter(BannerAdapter adapter) {
        bannerAdapter = adapter;
        setAdapter(adapter);
        restart();
    }

    public void setBannerItemClick(OnBannerItemClick<IBannerItem> itemClick) {
        if (bannerAdapter != null) {
            bannerAdapter.setBannerItemClick(itemClick);
        }
    }

    private void restart() {
        // Removing first keeps a single scheduled chain; without it each restart would add another
        // chain and the pages would advance faster.
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The timer stops while a finger is down and starts again on release or cancel, so a full
        // interval always follows a touch.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(next);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restart();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop when the view leaves the window, so the task no longer runs while the
        // banner is off screen.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
