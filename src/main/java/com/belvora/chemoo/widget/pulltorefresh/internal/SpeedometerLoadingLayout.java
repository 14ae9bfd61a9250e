/*
 * Pull-to-refresh loading header built from an inflated layout that holds one image, whose
 * AnimationDrawable starts playing as soon as the header is created. While the user pulls, the
 * image fades in with the pull distance. When refreshing starts, the image plays an endless
 * swinging rotation, and reset clears that rotation. The inner frame's gravity is TOP or LEFT for
 * PULL_FROM_END and BOTTOM or RIGHT otherwise, and an optional background comes from the styled
 * attributes.
 */
package com.belvora.chemoo.widget.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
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
public class SpeedometerLoadingLayout extends LoadingLayout {

    private float mRotationPivotX, mRotationPivotY;


    private RotateAnimation mRefreshingRotateAnimation;
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2);

    private ImageView image;

    @SuppressLint("RtlHardcoded")
    public SpeedometerLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection);
        LayoutInflater.from(context).inflate(R.layout.refresh_anim, this);

        mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);

        image = (ImageView) findViewById(R.id.image);
        // The layout's image drawable must be an AnimationDrawable or this cast throws; it is
        // started here and keeps running regardless of the pull state.
        AnimationDrawable ani = (AnimationDrawable) image.getDrawable();
        ani.start();
        mRotationPivotX = image.getDrawable().getIntrinsicWidth() / 2f;
        mRotationPivotY = image.getDrawable().getIntrinsicHeight() / 2f;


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

        // Rotates about the image centre; RefreshingInterpolator's output goes above 1, so the
        // actual angle is 41 degrees times that output rather than staying within 0 to 41.
        mRefreshingRotateAnimation = new RotateAnimation(0,41,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        RefreshingInterpolator refreshingInterpolator = new RefreshingInterpolator();
        mRefreshingRotateAnimation.setInterpolator(refreshingInterpolator);
        mRefreshingRotateAnimation.setDuration(4000);
        // Runs 4-second cycles forever in RESTART mode; the interpolator returns 0 at both ends,
        // so each restart begins where the last cycle ended, with no jump.
        mRefreshingRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRefreshingRotateAnimation.setRepeatMode(Animation.RESTART);
    }


    @Override
    public void hideAllViews() {
        // Only VISIBLE becomes INVISIBLE, so an image set GONE elsewhere stays GONE;
        // showInvisibleViews restores only the INVISIBLE case.
        if (image.getVisibility() == View.VISIBLE) {
            image.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showInvisibleViews() {
        if (View.INVISIBLE == image.getVisibility()) {
            image.setVisibility(View.VISIBLE);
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
        // Pull scale is clamped to 1, then AccelerateInterpolator(2) raises it to the fourth
        // power: a half pull gives alpha 0.0625 and a full pull gives 1.
        float alpha = scaleOfLayout > 1f ? 1f : scaleOfLayout;
        alpha = accelerateInterpolator.getInterpolation(alpha);
        image.setAlpha(alpha);
    }

    @Override
    protected void pullToRefreshImpl() {

    }

    @Override
    protected void refreshingImpl() {
        image.startAnimation(mRefreshingRotateAnimation);
    }

    @Override
    protected void releaseToRefreshImpl() {

    }

    @Override
    protected void resetImpl() {
        // Stops only the refreshing rotation; the frame animation started in the constructor keeps
        // playing.
        image.clearAnimation();
    }


    /**
     * Swings out and back to the start within each cycle.
     */
    private class RefreshingInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            // Returns 0 at inputs 0 and 1 and peaks at input 1/3 with 160/27, about 5.93, which is
            // roughly 243 degrees; at input 0.5 it returns 5, which is 205 degrees.
            return 40 * input * (1 - input) * (1 - input);
        }
    }
}
