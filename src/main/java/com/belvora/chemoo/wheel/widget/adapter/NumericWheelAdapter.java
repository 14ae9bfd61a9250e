/*
 * Supplies the numbers from minValue to maxValue, one per wheel position, either as strings
 * through the WheelAdapter methods or as centred TextViews through the WheelViewAdapter methods.
 * Index 0 maps to minValue, and each later index adds one. Text colour and size are kept in fields
 * that every built view copies, and changing either one notifies the registered DataSetObservers.
 */
package com.belvora.chemoo.wheel.widget.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvora.chemoo.wheel.widget.WheelAdapter;

/**
 * Wheel items for the whole numbers minValue..maxValue, e.g. 1..12 with format "%02d" gives
 * "01".."12". Serves both as a text adapter (WheelView.setAdapter) and, when built with a Context,
 * as a view adapter (WheelView.setViewAdapter).
 */
public class NumericWheelAdapter implements WheelViewAdapter, WheelAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String format;

	/**
	 * Opaque dark grey in ARGB, used until setTextColor replaces it; textSize is in sp.
	 */
	private int textColor = 0xFF333333;
	private int textSize = 18;

	private final DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(minValue, maxValue, null);
		// Only this constructor sets context, which setTextColor and the view-building getItem
		// both read.
		this.context = context;
	}

	/**
	 * @param colorResId a colour resource, e.g. R.color.black
	 */
	public void setTextColor(int colorResId) {
		textColor = context.getResources().getColor(colorResId);
		observable.notifyChanged();
	}

	/**
	 * @param textSize in sp
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		observable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1..12 gives 12 - 1 + 1 = 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		// With minValue 1 and index 8 the value is 9, shown as "09" under "%02d" or as "9" without
		// a format.
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Only the two end items are measured, e.g. -10..5 gives max("-10".length(), "5".length())
		// = 3.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled TextView is reused, so every style attribute is set again below, not only on
		// new views.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// 8 dp of vertical padding in pixels, e.g. 16 px on a screen with density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		tv.setPadding(0, padding, 0, padding);
		tv.setTextColor(textColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv.setText(getItem(index));
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
