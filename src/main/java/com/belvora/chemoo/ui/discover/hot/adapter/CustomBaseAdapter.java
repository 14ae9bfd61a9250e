package com.belvora.chemoo.ui.discover.hot.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the hot-list adapters: holds the rows, the activity and its inflater; subclasses only
 * build the row views.
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Activity activity;
	private List<T> datas;

	public CustomBaseAdapter(Activity activity) {
		this.activity = activity;
		// The inflater comes from the activity, so rows inflate with its theme.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the list by reference (the activities pass their own list each time) and refreshes.
	 */
	public void setDatas(List<T> datas) {
		// The caller's list is kept, not copied. Later changes to it show only after
		// notifyDataSetChanged. A null list shows no rows.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		// Null when no list is set. A position past the end throws.
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
