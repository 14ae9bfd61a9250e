/*
 * Draws its items itself rather than as child views: onDraw binds adapter views into reusable
 * slots, measures and lays each out at the wheel's width, and paints it shifted by
 * scrollingOffset. While dragging, touch moves go straight to doScroll; on release a Scroller runs
 * a fling or a snap from justify, and the scrollStep runnable feeds each frame's change into
 * doScroll. doScroll turns whole item heights of offset into setCurrentItem calls, which notify
 * changing listeners, while scroll listeners hear each gesture's start and end.
 */
package com.belvora.chemoo.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.belvora.chemoo.wheel.widget.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The current item sits in the middle row between two lines; dragging or
 * flinging moves the items and the wheel always comes to rest on a whole item.
 * Takes either a view adapter (setViewAdapter) or a text adapter (setAdapter, with setLabel drawn
 * right of the middle row).
 */
public class WheelView extends View {

	/**
	 * Milliseconds for the snap started by justify; flings use the Scroller's own deceleration.
	 */
	private static final int SCROLL_DURATION = 400;
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;

	/**
	 * 0 means not measured; getItemHeight fills it lazily, and data, size and measure changes set
	 * it back to 0.
	 */
	private int itemHeight = 0;
	/** Pixels the items are moved down from their resting place, within one item height. */
	private int scrollingOffset = 0;
	/**
	 * Set by the first drag movement and cleared in finishScrolling; it gates flinging on release
	 * and limits scroll listener calls to one pair per gesture.
	 */
	private boolean isScrolling = false;
	/**
	 * True while the Scroller runs a snap, so scrollStep neither stops it at an end item nor
	 * starts another justify when it ends.
	 */
	private boolean justifying = false;

	private Scroller scroller;
	/**
	 * Scroller Y at the previous frame; fling and snap both start at 0, so it is reset with them
	 * and doScroll receives only each frame's difference.
	 */
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private int minFlingVelocity;

	/**
	 * Reusable views indexed by draw slot, 0 being the topmost row drawn, not by adapter index;
	 * bindItem grows the list as needed.
	 */
	private final List<View> itemViews = new ArrayList<View>();
	private final Paint linePaint = new Paint();
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });
	private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
			new int[] { 0xEEFFFFFF, 0x00FFFFFF });

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Any adapter change drops the cached height and requests a new measure and redraw; an
	 * invalidation is handled the same way.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(0xFFCCCCCC);
		// dp(1) truncates to 0 at densities below 1, so the line width is kept at least 1 pixel.
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
		labelPaint.setColor(0xFF333333);
		labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
	}

	// ---- adapters ----

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The old adapter is unregistered first so its later changes no longer relayout this
		// wheel. Cached views came from it and are dropped; currentItem is kept, and getItemHeight
		// clamps it while onDraw skips indexes past the end.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		dataObserver.onChanged();
	}

	/**
	 * Text adapter of the older API; each item is shown as a centred line of text.
	 */
	public void setAdapter(final WheelAdapter adapter) {
		// The observer methods do nothing, so changes to the text adapter's data go unseen;
		// calling setAdapter again is what shows new items.
		setViewAdapter(new WheelViewAdapter() {
			@Override
			public int getItemsCount() {
				return adapter.getItemsCount();
			}

			@Override
			public View getItem(int index, View convertView, ViewGroup parent) {
				TextView tv = convertView instanceof TextView ? (TextView) convertView : newTextItem();
				tv.setText(adapter.getItem(index));
				return tv;
			}

			@Override
			public View getEmptyItem(View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
		});
	}

	private TextView newTextItem() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(0xFF333333);
		tv.setPadding(0, dp(8), 0, dp(8));
		return tv;
	}

	/** Text drawn right of the middle row, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	// ---- current item ----

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Ignored with no items; out-of-range indexes are ignored unless cyclic, where they wrap:
		// with 5 items, -1 becomes ((-1 % 5) + 5) % 5 = 4 and 7 becomes 2. Listeners hear old and
		// new index only on a real change.
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	// ---- measuring and drawing ----

	private int dp(float value) {
		// Truncates toward zero: at density 1.5, dp(1) is 1, dp(4) is 6 and dp(36) is 54.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** The adapter's view for index, reusing the view kept in slot. */
	private View bindItem(int slot, int index) {
		View convert = slot < itemViews.size() ? itemViews.get(slot) : null;
		View v = viewAdapter.getItem(index, convert, null);
		if (v.getLayoutParams() == null) {
			// a TextView re-laid out after setText needs layout params even though it has no parent
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (slot < itemViews.size()) {
			itemViews.set(slot, v);
		} else {
			itemViews.add(v);
		}
		return v;
	}

	private View obtainItem(int slot, int index, int width) {
		View v = bindItem(slot, index);
		// Exact width with unbounded height lets text wrap to the wheel's width; laying out at the
		// origin lets draw work without a parent.
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, width, v.getMeasuredHeight());
		return v;
	}

	private int getItemHeight() {
		// Measures the current item, clamped to the last index, at the widest known width and at
		// least 1 pixel; with no items or a zero result it returns dp(36) without caching it.
		if (itemHeight == 0 && getItemsCount() > 0) {
			int width = Math.max(getWidth(), getMeasuredWidth());
			itemHeight = obtainItem(0, Math.min(currentItem, getItemsCount() - 1), Math.max(width, 1)).getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : dp(36);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact width every item is bound into slot 0 and measured unconstrained to
		// find the widest. The label width plus a 4dp gap is added on both sides so the centred
		// text leaves room for the label at its right: widest 100, label 20, density 2 gives 100 +
		// 2 * (20 + 8) = 156 before padding.
		if (widthMode != MeasureSpec.EXACTLY) {
			int max = 0;
			int count = getItemsCount();
			for (int i = 0; i < count; i++) {
				View v = bindItem(0, i);
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				max = Math.max(max, v.getMeasuredWidth());
			}
			if (label != null) {
				max += 2 * ((int) labelPaint.measureText(label) + dp(4));
			}
			max += getPaddingLeft() + getPaddingRight();
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(max, width) : max;
		}
		// Publishes the width first so getItemHeight sees it through getMeasuredWidth while
		// getWidth is still 0 before the first layout; the cached height is dropped so it is
		// measured at this width.
		setMeasuredDimension(width, 0);
		itemHeight = 0;
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		int width = getWidth();
		int centerTop = (getHeight() - h) / 2;
		if (count > 0) {
			// Rows drawn each side of the middle, one more than fit so items sliding in at an edge
			// are shown: height 300 with items of 60 gives 300 / 60 / 2 + 1 = 3, so 7 rows from -3
			// to 3.
			int half = getHeight() / h / 2 + 1;
			int slot = 0;
			View center = null;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count) {
					if (!cyclic) {
						continue;
					}
					index = ((index % count) + count) % count;
				}
				View v = obtainItem(slot++, index, width);
				if (i == 0) {
					center = v;
				}
				canvas.save();
				canvas.translate(0, centerTop + i * h + scrollingOffset + (h - v.getMeasuredHeight()) / 2);
				v.draw(canvas);
				canvas.restore();
			}
			if (label != null) {
				// The label sits 4dp right of the measured middle text, and the baseline centres
				// it vertically in the middle row; with no TextView in the middle the text width
				// counts as 0.
				float textWidth = center instanceof TextView
						? ((TextView) center).getPaint().measureText(((TextView) center).getText().toString()) : 0;
				Paint.FontMetrics fm = labelPaint.getFontMetrics();
				float baseline = centerTop + h / 2f - (fm.ascent + fm.descent) / 2;
				canvas.drawText(label, width / 2f + textWidth / 2 + dp(4), baseline, labelPaint);
			}
		}
		topShadow.setBounds(0, 0, width, centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + h, width, getHeight());
		bottomShadow.draw(canvas);
		canvas.drawLine(0, centerTop, width, centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
	}

	// ---- scrolling ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a scrolling parent from taking the vertical drag, and stops any running
				// fling or snap so the finger takes over.
				getParent().requestDisallowInterceptTouchEvent(true);
				removeCallbacks(scrollStep);
				scroller.forceFinished(true);
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = (int) (event.getY() - lastTouchY);
				if (delta != 0) {
					startScrolling();
					// Advances by the whole pixels consumed rather than to the new Y, so fractions
					// carry over: moves of 0.6 and another 0.6 give deltas of 0 and then 1.
					lastTouchY += delta;
					doScroll(delta);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity in pixels per second. A fling starts only if the finger dragged and
				// released faster than the platform minimum; a tap or slow release snaps instead,
				// and the fling's wide bounds leave only doScroll's end stops to limit it.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				getParent().requestDisallowInterceptTouchEvent(false);
				if (isScrolling && Math.abs(velocity) > minFlingVelocity) {
					justifying = false;
					lastScrollY = 0;
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					postOnAnimation(scrollStep);
				} else {
					justify();
				}
				break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * Moves the items down by delta pixels (up if negative); every whole item passed changes the
	 * current item. A wheel that is not cyclic stops at its first and last item; then this returns
	 * true.
	 */
	private boolean doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		// With h 60, 10 items, not cyclic: from item 3 at offset 0, delta 130 gives steps 2, item
		// 1 and offset 10. From item 1 the same delta passes the first item, so steps becomes 1,
		// item 0 and the offset is clamped to 0. Division truncates toward zero, so -130 / 60 is
		// -2 and the offset keeps the sign of the motion.
		scrollingOffset += delta;
		int steps = scrollingOffset / h;
		int pos = currentItem - steps;
		boolean atEnd = false;
		if (cyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos <= 0 && scrollingOffset >= 0) {
			steps = currentItem;
			pos = 0;
			atEnd = true;
			scrollingOffset = Math.min(scrollingOffset - steps * h, 0) + steps * h;
		} else if (pos >= count - 1 && scrollingOffset <= 0) {
			steps = currentItem - (count - 1);
			pos = count - 1;
			atEnd = true;
			scrollingOffset = Math.max(scrollingOffset - steps * h, 0) + steps * h;
		}
		scrollingOffset -= steps * h;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		return atEnd;
	}

	private void justify() {
		int h = getItemHeight();
		int delta;
		// Snaps to the nearest whole item: with h 60, offset 40 moves 20 more so doScroll rolls to
		// the next item, -35 moves -25, and 10 or exactly 30 moves back to 0.
		if (scrollingOffset > h / 2) {
			delta = h - scrollingOffset;
		} else if (scrollingOffset < -h / 2) {
			delta = -h - scrollingOffset;
		} else {
			delta = -scrollingOffset;
		}
		if (delta == 0) {
			scrollingOffset = 0;
			finishScrolling();
		} else {
			justifying = true;
			lastScrollY = 0;
			removeCallbacks(scrollStep);
			scroller.forceFinished(true);
			scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
			postOnAnimation(scrollStep);
		}
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && doScroll(delta) && !justifying) {
				// a fling ran into the first or last item
				scroller.forceFinished(true);
				more = false;
			}
			// On the last frame computeScrollOffset still returns true but the Scroller is then
			// finished, so no extra frame is posted. A finished snap ends the gesture with the
			// offset forced to exactly 0, while a finished or stopped fling is followed by a snap.
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (justifying) {
				justifying = false;
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		}
	};
}
