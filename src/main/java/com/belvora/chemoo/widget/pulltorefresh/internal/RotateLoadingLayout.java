/*
 * A loading layout that inflates the vertical header layout, turns its image as the pull grows and
 * spins it while refreshing. Of the subclass hooks, only the pull, refreshing and reset hooks do
 * anything here.
 */
package com.belvora.chemoo.widget.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;

/**
 * A label with an icon that turns with the pull and spins while refreshing.
 */
@SuppressLint("ViewConstructor")
public class RotateLoadingLayout extends LoadingLayout {

	private final RotateAnimation mRotateAnimation;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection) {
		super(context, mode, scrollDirection);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);

		mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);

		// The content sits at the edge next to the refreshable view.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		// Footer content sits at the top of its layout and header content at the bottom, so the
		// part next to the refreshable view comes into sight first.
		lp.gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;

		// One full turn about the image centre every 1200 ms, repeated until resetImpl clears it.
		mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(1200);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);

		// This must come after the lookups above, because setLoadingDrawable writes into
		// mHeaderImage.
		setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));
		reset();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.pull_refresh_default_ptr_rotate;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// Rotates up to half a turn. For example, a pull of half the content height gives 90
		// degrees, and any pull past the threshold stays at 180.
		mHeaderImage.setRotation(Math.min(scaleOfLayout, 1f) * 180f);
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.startAnimation(mRotateAnimation);
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		// Stops the spin and removes the rotation left by the pull.
		mHeaderImage.clearAnimation();
		mHeaderImage.setRotation(0);
	}
}
