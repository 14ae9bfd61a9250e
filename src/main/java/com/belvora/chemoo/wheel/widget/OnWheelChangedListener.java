package com.belvora.chemoo.wheel.widget;

/**
 * Listener notified with the previous and new current item index of a wheel.
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel  wheelview
     * @param oldValue the old value of current item 
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
