package com.belvora.chemoo.wheel.widget;

/**
 * Listener notified at the start and at the end of a wheel scroll.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel
     */
    void onScrollingFinished(WheelView wheel);

}
