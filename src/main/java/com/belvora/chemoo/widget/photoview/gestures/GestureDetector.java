/*
 * Contract for a touch gesture detector that consumes MotionEvents, reports its scale and drag
 * state, and forwards its results to an OnGestureListener.
 */
package com.belvora.chemoo.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
