package com.belvora.chemoo.wheel.widget;

/**
 * Listener notified when an item of a wheel is clicked, with that item's index.
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     * @param wheel
     * @param itemIndex index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);

}
