/*
 * Builds a vertical container of a header loading layout, the refreshable view and a footer
 * loading layout, and turns vertical drags at either edge of the refreshable view into scrolling
 * of the container itself. Both touch handlers share the touch fields. startDragIfPulled picks the
 * pull direction, pullEvent maps finger travel to a scroll and moves the state, and setState
 * drives the active loading layout and calls the listener. Every scroll passes through
 * setHeaderScroll, which clamps it to half the container height. The loading layouts are given
 * that same height and sit behind negative padding. Once refreshing, only onRefreshComplete brings
 * the state back to RESET.
 */
package com.belvora.chemoo.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.pulltorefresh.internal.LoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.internal.RotateLoadingLayout;
import com.belvora.chemoo.widget.pulltorefresh.internal.SpeedometerLoadingLayout2;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical container holding a header loading layout, the refreshable view and a footer
 * loading layout. Pulling past the start (or end) of the refreshable view scrolls the container
 * so the header (or footer) shows; releasing it far enough calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Finger travel divided by this gives the scroll of the container. */
	private static final float FRICTION = 2.0f;

	/**
	 * Length in milliseconds of each animated scroll started by smoothScrollTo.
	 */
	private static final int SMOOTH_SCROLL_DURATION_MS = 200;

	/**
	 * RESET means no pull is active. PULL_TO_REFRESH means the pull is within the loading layout's
	 * content height. RELEASE_TO_REFRESH means the pull has passed that height, so a release
	 * starts a refresh. REFRESHING lasts until onRefreshComplete.
	 */
	private enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/**
		 * A static field rather than an enum constant, so values() and the ordinals read from XML
		 * are unaffected by it.
		 */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	/**
	 * Finger travel in pixels that a move must exceed before it counts as a pull.
	 */
	private final int mTouchSlop;

	private Mode mMode;
	/** The direction of the current pull or refresh: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	/**
	 * When true, touches during a refresh go to the refreshable view instead of being consumed
	 * here.
	 */
	private boolean mScrollingWhileRefreshingEnabled;
	private boolean mIsBeingDragged;
	/**
	 * mInitialY is the down position and fixes the scroll origin. mLastY is the latest position,
	 * and it is also the reference point for the slop check.
	 */
	private float mInitialY, mLastY;
	/**
	 * Only one animated scroll runs at a time, because smoothScrollTo cancels the previous
	 * animator.
	 */
	private ValueAnimator mScrollAnimator;
	private OnRefreshListener2<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// The integer attribute is used as an index into Mode.values(), so it must follow the
		// declaration order DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH. The default is BOTH.
		mMode = Mode.values()[a.getInteger(R.styleable.PullToRefresh_ptrMode, Mode.BOTH.ordinal())];
		// The header is built while the styled attributes are still open, before recycle below.
		// The footer takes none of them.
		mHeaderLayout = new SpeedometerLoadingLayout2(context, Mode.PULL_FROM_START, Orientation.VERTICAL, a);
		mFooterLayout = new RotateLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL);
		a.recycle();

		mRefreshableView = createRefreshableView(context, attrs);
		// The view was built from this layout's attributes; it must not share its id or visibility.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);

		// Both loading layouts start at height 0, and the refreshable view fills the rest through
		// weight 1. refreshLoadingViewsSize gives the loading layouts their real height once the
		// container has one.
		addViewInternal(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addViewInternal(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// At this point getHeight() is still 0, so sizes and padding stay 0 until onSizeChanged
		// runs.
		updateUIForMode();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Changing the mode leaves any pull or refresh in progress untouched. It only changes which
	 * loading layouts are visible and padded.
	 */
	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	/**
	 * With no listener, a release past the threshold resets instead of refreshing.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshingEnabled = allowScrollingWhileRefreshing;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * Each call builds a new proxy whose setters act on the chosen layouts straight away. With
	 * both flags false, the proxy changes nothing.
	 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		LoadingLayoutProxy proxy = new LoadingLayoutProxy();
		if (includeStart) {
			proxy.layouts.add(mHeaderLayout);
		}
		if (includeEnd) {
			proxy.layouts.add(mFooterLayout);
		}
		return proxy;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/** Ends a refresh: the loading layout is reset and scrolls out of sight. */
	public final void onRefreshComplete() {
		// Outside REFRESHING the call is ignored, so a late or repeated call does not cut a pull
		// short.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/** Children from XML go into the refreshable view (e.g. the content of a ScrollView). */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// XML children of this container arrive here. The header, refreshable view and footer are
		// added through addViewInternal instead, which bypasses this override.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	private void addViewInternal(View child, ViewGroup.LayoutParams params) {
		// An index of -1 appends, so the constructor's call order fixes the header, view, footer
		// order.
		super.addView(child, -1, params);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true once a pull has started takes the gesture away from the refreshable view,
		// so the following events go to onTouchEvent.
		if (mMode == Mode.DISABLED) {
			return false;
		}
		if (isRefreshing()) {
			// While refreshing, touches either scroll the content or are swallowed.
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// DOWN is recorded but never intercepted, so the refreshable view still receives
				// taps and ordinary scrolls.
				mInitialY = mLastY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				startDragIfPulled(event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		if (isRefreshing()) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = mLastY = event.getY();
				mIsBeingDragged = false;
				// The gesture is claimed only when the view is at either edge, whatever the mode.
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				// A drag can also start here, when events reach onTouchEvent directly because no
				// child consumed them.
				if (!mIsBeingDragged) {
					startDragIfPulled(event.getY());
				}
				if (mIsBeingDragged) {
					mLastY = event.getY();
					pullEvent();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// UP and CANCEL are handled the same way. In RELEASE_TO_REFRESH with a
					// listener set, either one starts a refresh; any other release scrolls back.
					if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
						setState(State.REFRESHING);
					} else {
						setState(State.RESET);
					}
				}
				return true;
		}
		return false;
	}

	/**
	 * The move is measured from mLastY, which stays at the down position until a drag starts, so
	 * the slop applies to total travel. Moving down at the top starts a header pull, and moving up
	 * at the bottom starts a footer pull, each only if the mode allows it. Otherwise nothing
	 * changes and the check repeats on the next move.
	 */
	private void startDragIfPulled(float y) {
		float diff = y - mLastY;
		if (Math.abs(diff) <= mTouchSlop) {
			return;
		}
		if (diff > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
			mCurrentMode = Mode.PULL_FROM_START;
		} else if (diff < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
			mCurrentMode = Mode.PULL_FROM_END;
		} else {
			return;
		}
		// mInitialY is left where it is, so the first scroll already includes the slop distance.
		mLastY = y;
		mIsBeingDragged = true;
	}

	private boolean isReadyForPullStart() {
		// canScrollVertically(-1) is false when the content cannot scroll further up.
		return !mRefreshableView.canScrollVertically(-1);
	}

	private boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	/**
	 * The scroll is the finger travel since down, divided by FRICTION and held to one sign per
	 * direction. For example, down at 100 and now at 140 gives min(-40, 0) / 2 = -20, which shows
	 * 20 px of header.
	 */
	private void pullEvent() {
		LoadingLayout layout;
		int newScroll;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			layout = mHeaderLayout;
			newScroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
		} else {
			layout = mFooterLayout;
			newScroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
		}
		setHeaderScroll(newScroll);
		if (newScroll == 0) {
			return;
		}
		// The threshold is the content height of the loading layout. onPull receives the fraction
		// of that height pulled, so 30 px of a 60 px layout gives 0.5.
		int itemDimension = layout.getContentSize();
		layout.onPull(Math.abs(newScroll) / (float) itemDimension);
		// The state changes only when the pull crosses the threshold, so each layout callback
		// fires once per crossing rather than on every move.
		if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScroll)) {
			setState(State.PULL_TO_REFRESH);
		} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScroll)) {
			setState(State.RELEASE_TO_REFRESH);
		}
	}

	/**
	 * Acts on the layout for the current pull direction. The exception is RESET, which resets both
	 * layouts and scrolls back to 0.
	 */
	private void setState(State state) {
		mState = state;
		LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		switch (state) {
			case PULL_TO_REFRESH:
				layout.pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				layout.releaseToRefresh();
				break;
			case REFRESHING:
				layout.refreshing();
				if (mCurrentMode == Mode.PULL_FROM_START) {
					// Scrolls just far enough to show the header's content while refreshing.
					// Negative scroll values are the header side.
					smoothScrollTo(-layout.getContentSize());
					// The listener is called right after the scroll animation starts, not after it
					// ends.
					mOnRefreshListener.onPullDownToRefresh(this);
				} else {
					smoothScrollTo(layout.getContentSize());
					mOnRefreshListener.onPullUpToRefresh(this);
				}
				break;
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0);
				break;
		}
	}

	/**
	 * Any running scroll is cancelled first. If the container is already at the target, no
	 * animation is built, but setHeaderScroll still runs to set the views' visibility for that
	 * position.
	 */
	private void smoothScrollTo(int scrollValue) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		if (getScrollY() == scrollValue) {
			setHeaderScroll(scrollValue);
			return;
		}
		// Each animation frame goes through setHeaderScroll, so the clamp and the visibility rules
		// also hold during the animation.
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollValue);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/** Negative values show the header, positive values the footer. */
	private void setHeaderScroll(int value) {
		int maximumPullScroll = getMaximumPullScroll();
		// The scroll is clamped to plus or minus half the height, which is also the loading
		// layouts' height. For example, an 800 px container gives a range of -400 to 400.
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		if (value < 0) {
			mHeaderLayout.showInvisibleViews();
		} else if (value > 0) {
			mFooterLayout.showInvisibleViews();
		} else {
			// At rest the text and image of both layouts become invisible, not gone, so their
			// sizes are kept.
			mHeaderLayout.hideAllViews();
			mFooterLayout.hideAllViews();
		}
		scrollTo(0, value);
	}

	private int getMaximumPullScroll() {
		// Returns 0 before the first layout pass.
		return Math.round(getHeight() / FRICTION);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The maximum pull depends on the height, so the loading layouts are resized on every size
		// change.
		refreshLoadingViewsSize();
		// Sizes set during layout take effect with the next layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	private void updateUIForMode() {
		// GONE takes a disabled side out of layout, and refreshLoadingViewsSize below also drops
		// that side's negative padding.
		mHeaderLayout.setVisibility(mMode.showHeaderLoadingLayout() ? View.VISIBLE : View.GONE);
		mFooterLayout.setVisibility(mMode.showFooterLoadingLayout() ? View.VISIBLE : View.GONE);
		refreshLoadingViewsSize();
	}

	/**
	 * The loading layouts are as tall as the longest pull and sit just outside the visible area,
	 * held there by negative padding.
	 */
	private void refreshLoadingViewsSize() {
		int maximumPullScroll = getMaximumPullScroll();
		mHeaderLayout.getLayoutParams().height = maximumPullScroll;
		mFooterLayout.getLayoutParams().height = maximumPullScroll;
		// Negative padding equal to each layout's full height pushes the header above and the
		// footer below the visible area. For example, a height of 800 gives 400 px layouts and
		// padding of -400.
		int top = mMode.showHeaderLoadingLayout() ? -maximumPullScroll : 0;
		int bottom = mMode.showFooterLoadingLayout() ? -maximumPullScroll : 0;
		setPadding(0, top, 0, bottom);
	}

	/** Passes label and drawable changes on to the chosen loading layouts. */
	private static class LoadingLayoutProxy implements ILoadingLayout {

		/**
		 * Filled only by getLoadingLayoutProxy. It holds the header, the footer, both or neither.
		 */
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setPullLabel(pullLabel);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setReleaseLabel(releaseLabel);
			}
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			for (LoadingLayout layout : layouts) {
				layout.setTextTypeface(tf);
			}
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			for (LoadingLayout layout : layouts) {
				layout.setLoadingDrawable(imageDrawable);
			}
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			// The base LoadingLayout does nothing with this label.
			for (LoadingLayout layout : layouts) {
				layout.setLastUpdatedLabel(label);
			}
		}
	}
}
