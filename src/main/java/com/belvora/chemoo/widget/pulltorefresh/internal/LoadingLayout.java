/*
 * Base for the header and footer views of the pull-to-refresh container. It keeps three labels,
 * chosen at construction for a pull from the start or from the end. On each state call it writes
 * the matching label and then runs the subclass hook. The text and image views are optional, and
 * every access to them checks for null. A subclass must set mInnerLayout before getContentSize is
 * called, because that height is the refresh threshold.
 */
package com.belvora.chemoo.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.pulltorefresh.ILoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.PullToRefreshBase;

/**
 * The header or footer shown while pulling. Subclasses inflate their layout into this view and
 * set mInnerLayout (and, if the layout has them, mHeaderText and mHeaderImage).
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	protected FrameLayout mInnerLayout;
	protected TextView mHeaderText;
	protected ImageView mHeaderImage;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/**
	 * scrollDirection is not used here. Any mode other than PULL_FROM_END gets the start labels.
	 */
	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection) {
		super(context);
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
	}

	/** The height of the visible content; pulling further than this releases to refresh. */
	public final int getContentSize() {
		return mInnerLayout.getHeight();
	}

	/**
	 * scaleOfLayout is the pulled distance divided by the content height, so 1 means exactly at
	 * the threshold. Values above 1 are possible.
	 */
	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		setHeaderText(mPullLabel);
		pullToRefreshImpl();
	}

	public final void releaseToRefresh() {
		setHeaderText(mReleaseLabel);
		releaseToRefreshImpl();
	}

	public final void refreshing() {
		setHeaderText(mRefreshingLabel);
		refreshingImpl();
	}

	/**
	 * Restores the pull label, so the layout reads correctly at the start of the next pull.
	 */
	public final void reset() {
		setHeaderText(mPullLabel);
		resetImpl();
	}

	/**
	 * INVISIBLE rather than GONE keeps the measured size. Only views that are currently VISIBLE
	 * change, so GONE views stay gone.
	 */
	public void hideAllViews() {
		if (mHeaderText != null && mHeaderText.getVisibility() == View.VISIBLE) {
			mHeaderText.setVisibility(View.INVISIBLE);
		}
		if (mHeaderImage != null && mHeaderImage.getVisibility() == View.VISIBLE) {
			mHeaderImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Undoes hideAllViews only. Views made GONE elsewhere are left as they are.
	 */
	public void showInvisibleViews() {
		if (mHeaderText != null && mHeaderText.getVisibility() == View.INVISIBLE) {
			mHeaderText.setVisibility(View.VISIBLE);
		}
		if (mHeaderImage != null && mHeaderImage.getVisibility() == View.INVISIBLE) {
			mHeaderImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A new label appears at the next state change. The text currently on screen does not change.
	 */
	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		if (mHeaderText != null) {
			mHeaderText.setTypeface(tf);
		}
	}

	@Override
	public final void setLoadingDrawable(Drawable imageDrawable) {
		if (mHeaderImage != null) {
			mHeaderImage.setImageDrawable(imageDrawable);
		}
		// This hook runs even when there is no image view.
		onLoadingDrawableSet(imageDrawable);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// These layouts have no line for the last update time.
	}

	private void setHeaderText(CharSequence text) {
		if (mHeaderText != null) {
			mHeaderText.setText(text);
		}
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
