/*
 * Pull-to-refresh loading header drawn as a speedometer: a circle image and a pointer image,
 * inflated from a horizontal or vertical layout chosen by the scroll direction. Pulling fades in
 * only the pointer, while the circle stays at full opacity. The refreshing state swings the
 * pointer in an endless rotation, and reset clears it. Hiding and showing act on both images. The
 * inner frame's gravity depends on mode and direction, and an optional background comes from the
 * styled attributes.
 */
package com.belvora.chemoo.widget.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class SpeedometerLoadingLayout2 extends LoadingLayout {

    private float mRotationPivotX, mRotationPivotY;
    private ImageView mPointerImg;

    private ImageView mCircleImg;

    private RotateAnimation mRefreshingRotateAnimation;
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2);

    @SuppressLint("RtlHardcoded")
    public SpeedometerLoadingLayout2(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection);

        // HORIZONTAL picks the horizontal layout; VERTICAL and any other value use the vertical
        // one.
        switch (scrollDirection) {
            case HORIZONTAL:
                LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_speedometer_horizontal, this);
                break;
            case VERTICAL:
            default:
                LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_speedometer_vertical, this);
                break;
        }

        mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        mPointerImg = (ImageView) findViewById(R.id.pull_to_refresh_speedometer_pointer);
        mCircleImg = (ImageView) findViewById(R.id.pull_to_refresh_speedometer_circle);
        // The MATRIX scale type draws the circle through its image matrix instead of fitting it to
        // the view bounds.
        mCircleImg.setScaleType(ImageView.ScaleType.MATRIX);
        // The pivot is half of the drawable's intrinsic size, so the circle must have a drawable
        // from its layout; with none, getDrawable() returns null and this line throws.
        mRotationPivotX = mCircleImg.getDrawable().getIntrinsicWidth() / 2f;
        mRotationPivotY = mCircleImg.getDrawable().getIntrinsicHeight() / 2f;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
        // PULL_FROM_END sets the inner frame's gravity to TOP (vertical) or LEFT (horizontal);
        // every other mode uses BOTTOM or RIGHT.
        switch (mode) {
            case PULL_FROM_END:
                lp.gravity = scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT;
                break;
            default:
                lp.gravity = scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT;
                break;
        }

        // header background attribute
        if (attrs.hasValue(1)) {
            Drawable background = attrs.getDrawable(1);
            if (null != background) {
                ViewCompat.setBackground(this, background);
            }
        }

        // Pivots at the centre of whichever view plays it; the angle is 41 degrees times
        // RefreshingInterpolator's output, which goes above 1.
        mRefreshingRotateAnimation = new RotateAnimation(0,41,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        RefreshingInterpolator refreshingInterpolator = new RefreshingInterpolator();
        mRefreshingRotateAnimation.setInterpolator(refreshingInterpolator);
        mRefreshingRotateAnimation.setDuration(4000);
        // Runs 4-second cycles forever; because the interpolator returns 0 at both ends, each
        // RESTART begins where the last cycle ended, with no visible jump.
        mRefreshingRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRefreshingRotateAnimation.setRepeatMode(Animation.RESTART);
    }


    @Override
    public void hideAllViews() {
        // Each image changes only from VISIBLE to INVISIBLE, so a GONE image stays GONE;
        // showInvisibleViews undoes just the INVISIBLE case for each image.
        if (mPointerImg.getVisibility() == View.VISIBLE) {
            mPointerImg.setVisibility(View.INVISIBLE);
        }
        if (mCircleImg.getVisibility() == View.VISIBLE) {
            mCircleImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showInvisibleViews() {
        if (View.INVISIBLE == mPointerImg.getVisibility()) {
            mPointerImg.setVisibility(View.VISIBLE);
        }
        if (View.INVISIBLE == mCircleImg.getVisibility()) {
            mCircleImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getDefaultDrawableResId() {
        return -1;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {

    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Pull scale is clamped to 1 and then raised to the fourth power by
        // AccelerateInterpolator(2): a half pull gives alpha 0.0625 and a full pull gives 1; the
        // circle's alpha is never changed.
        float alpha = scaleOfLayout > 1f ? 1f : scaleOfLayout;
        alpha = accelerateInterpolator.getInterpolation(alpha);
        mPointerImg.setAlpha(alpha);
    }

    @Override
    protected void pullToRefreshImpl() {

    }

    @Override
    protected void refreshingImpl() {
        // Only the pointer rotates, around its own centre; the circle stays still.
        mPointerImg.startAnimation(mRefreshingRotateAnimation);
    }

    @Override
    protected void releaseToRefreshImpl() {

    }

    @Override
    protected void resetImpl() {

        //rotate是给Pointer的
        mPointerImg.clearAnimation();
    }


    /**
     * Swings out and back to the start within each cycle.
     */
    private class RefreshingInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            // The output is 0 at inputs 0 and 1 and peaks near input 1/3 at about 5.93, roughly
            // 243 degrees; at input 0.5 it gives 5, which is 205 degrees, so the pointer swings
            // out and returns within each cycle.
            return 40 * input * (1 - input) * (1 - input);
        }
    }
}
