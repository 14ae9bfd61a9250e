/*
 * Takes over an ImageView's touch handling and sets its image matrix as the product of two
 * matrices: a base matrix that fits the drawable by the scale type, and a supplementary matrix
 * that gathers pinch, double-tap, drag and fling changes. Every change goes through
 * checkAndDisplayMatrix, which first shifts the supplementary matrix so the picture covers or
 * centres in the view, then passes the product to the ImageView. Touches run through an inner
 * scale-and-drag detector and a platform tap detector. update drops the zoom and refits the
 * picture; it belongs after any change of drawable, size or scale type.
 */
package com.belvora.chemoo.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.belvora.chemoo.widget.photoview.gestures.GestureDetector;
import com.belvora.chemoo.widget.photoview.gestures.OnGestureListener;

/**
 * Zoom and pan for an ImageView through its image matrix: the base matrix fits the picture by
 * the scale type, the user's pinch, double tap, drag and fling go into a second matrix. While the
 * picture cannot move further sideways the parent (e.g. a ViewPager) gets the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    /**
     * A single tap on the picture; x and y are the tap's place in the picture, 0..1 from its
     * left / top edge.
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Which horizontal edges of the picture sit on the view's edges, set in checkMatrixBounds;
     * BOTH means the picture is no wider than the view.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView imageView;
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;

    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds only the user's zoom and pan; the scale levels and getScale are measured against it,
     * so 1.0 means the fitted size.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused for every product so drawing needs no new Matrix; displayRect is likewise returned by
     * getDisplayRect and overwritten on its next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    /**
     * Read by onDrag to decide when to let the parent take over the drag.
     */
    private int scrollEdge = EDGE_BOTH;

    private OnPhotoTapListener photoTapListener;
    private FlingRunnable currentFling;

    PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Replaces any touch listener the view had before.
        imageView.setOnTouchListener(this);
        Context context = imageView.getContext();
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Taps outside the picture are not reported and return false.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Cycles min to mid to max and back again around the tap point; with the defaults
                // this is 1 -> 1.75 -> 3 -> 1.
                float scale = getScale();
                if (scale < midScale) {
                    setScale(midScale, e.getX(), e.getY());
                } else if (scale < maxScale) {
                    setScale(maxScale, e.getX(), e.getY());
                } else {
                    setScale(minScale, e.getX(), e.getY());
                }
                return true;
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
        // onDoubleTap steps through these in the order min, mid, max.
        minScale = minimumScale;
        midScale = mediumScale;
        maxScale = maximumScale;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // Refits the picture and drops the current zoom.
        update();
    }

    /**
     * Fits the (new) picture again and forgets the zoom; called when the drawable or the view size
     * changes.
     */
    public void update() {
        updateBaseMatrix();
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // With no rotation applied, MSCALE_X equals the uniform zoom factor of suppMatrix.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void setScale(float scale, float focusX, float focusY) {
        // A relative factor, e.g. going from 1.75 to 3 gives 3 / 1.75 ≈ 1.71, applied around the
        // focus point.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private int getViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // Base first, then supp, so the user's zoom and pan act in view pixels on the already
        // fitted picture.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Where the picture is drawn now, in view coordinates; null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        // Without a measurable picture the base matrix stays identity.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        float widthScale = viewWidth / drawableWidth;
        float heightScale = viewHeight / drawableHeight;
        float scale;
        switch (scaleType) {
            case CENTER:
                // CENTER only centres, e.g. a 600 px wide picture in a 400 px view moves left by
                // 100.
                baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
                break;
            case CENTER_CROP:
                // The larger ratio fills the view: an 800 x 400 picture in 400 x 300 takes
                // max(0.5, 0.75) = 0.75, becomes 600 x 300 and shifts by (-100, 0).
                scale = Math.max(widthScale, heightScale);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            case CENTER_INSIDE:
                // The smaller ratio, capped at 1, so a picture smaller than the view keeps its
                // size.
                scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
                break;
            default:
                // FIT_START, FIT_END and FIT_XY map to their Matrix.ScaleToFit; every other type,
                // FIT_CENTER and MATRIX included, uses CENTER.
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                        new RectF(0, 0, viewWidth, viewHeight), fit);
                break;
        }
    }

    private void checkAndDisplayMatrix() {
        // Bounds are corrected before the matrix is shown, so no frame shows the uncorrected
        // position.
        checkMatrixBounds();
        imageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * Moves the picture so it leaves no gap at an edge when it is larger than the view, and
     * centres it along a side where it is smaller.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        float deltaX = 0, deltaY = 0;
        // Vertically, a picture no taller than the view is centred, and a taller one is moved only
        // if its top or bottom edge has come inside the view.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            // E.g. a 300 px wide picture at left 20 in a 400 px view moves by (400 - 300) / 2 - 20
            // = 30.
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            // E.g. a 600 px wide picture at left 50 moves by -50 and then lies against the left
            // edge.
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private void cancelFling() {
        if (currentFling != null) {
            // A finished scroller makes run return without posting itself again.
            currentFling.scroller.forceFinished(true);
            currentFling = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            // Without a drawable the events go on to the view's own handling.
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // The parent may not intercept until onDrag reaches an edge and allows it
                    // again.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch that ended below minScale springs back to it around the picture's
                // centre; the drawable was checked above, so rect is not null.
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    setScale(minScale, rect.centerX(), rect.centerY());
                }
                break;
        }
        // Both detectors see every event, so a drag and a tap are tracked in the same gesture.
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags are ignored while a pinch is in progress.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // at a side edge the drag goes on to the parent, e.g. to turn a ViewPager page
        ViewParent parent = imageView.getParent();
        // With scrollEdge LEFT the picture's left edge is at the view's left, so a drag to the
        // right of at least 1 px is released to the parent; RIGHT works the other way, and BOTH
        // always releases.
        if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
                || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Each fling gets a new runnable and scroller; the next ACTION_DOWN stops it through
        // cancelFling.
        currentFling = new FlingRunnable(imageView.getContext());
        currentFling.fling((int) velocityX, (int) velocityY);
        imageView.post(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming in stops once the scale reaches maxScale, though one step may pass it, e.g. 2.9
        // x 1.1 = 3.19; zooming out is always applied, and onTouch restores minScale on release.
        if (getScale() < maxScale || scaleFactor < 1f) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private class FlingRunnable implements Runnable {
        final OverScroller scroller;
        private int currentX, currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        /** Velocities as scroll speeds: positive moves the view port right / down. */
        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewWidth = getViewWidth();
            int viewHeight = getViewHeight();
            // The scroll position is the view port's offset into the picture, e.g. a picture drawn
            // at left -100 gives startX 100; the range runs from 0 to picture width minus view
            // width.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            // An axis on which the picture fits keeps min equal to max, so it cannot move.
            int minX = startX, maxX = startX, minY = startY, maxY = startY;
            if (viewWidth < rect.width()) {
                minX = 0;
                maxX = Math.round(rect.width() - viewWidth);
            }
            if (viewHeight < rect.height()) {
                minY = 0;
                maxY = Math.round(rect.height() - viewHeight);
            }
            currentX = startX;
            currentY = startY;
            // If neither axis can move, no fling is started.
            if (minX != maxX || minY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // A growing offset moves the picture left or up, hence old minus new;
            // checkAndDisplayMatrix still clamps the picture on each frame.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            // Runs again on the next animation frame until the scroller finishes.
            imageView.postOnAnimation(this);
        }
    }

    /**
     * Turns raw touches into drags (after the touch slop), flings and pinch scaling. A drag
     * follows the average of the fingers on the screen.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        private float lastX, lastY;
        private boolean dragging;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                        return false;
                    }
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector gets each event first, so isScaling is current when onDrag is
            // called below.
            scaleDetector.onTouchEvent(ev);
            int action = ev.getActionMasked();
            // average of the fingers that stay down
            int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            float sumX = 0, sumY = 0;
            int count = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (i != skip) {
                    sumX += ev.getX(i);
                    sumY += ev.getY(i);
                    count++;
                }
            }
            float x = count > 0 ? sumX / count : lastX;
            float y = count > 0 ? sumY / count : lastY;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    dragging = false;
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Resetting the last point when a finger joins or leaves keeps the jump in the
                    // average from being read as a drag.
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    // The slop is tested once; until it passes, lastX and lastY stay at the down
                    // point, so the first drag step carries the whole distance moved.
                    if (!dragging) {
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        // Apart from the down event, movements are tracked only while dragging.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                        // Velocity in pixels per second; the faster axis must reach the system's
                        // minimum fling velocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                            // Negated because moving the finger right moves the view port left,
                            // and FlingRunnable.fling takes scroll speeds.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    // UP falls through to here, so the tracker is recycled after both UP and
                    // CANCEL.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }
}
