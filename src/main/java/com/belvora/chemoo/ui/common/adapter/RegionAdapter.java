/*
 * Binds region rows from a cursor with SimpleCursorAdapter's column-to-view mapping, but gives
 * callers a row's region name instead of the cursor.
 */
package com.belvora.chemoo.ui.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.belvora.chemoo.util.RegionDBUtil;

/**
 * Region rows from RegionDBUtil's cursor; an item is the region's name.
 */
public class RegionAdapter extends SimpleCursorAdapter {

	public RegionAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public Object getItem(int position) {
		// The base class gives the cursor moved to this row, or null when there is no valid
		// cursor.
		Cursor cursor = (Cursor) super.getItem(position);
		return cursor == null ? null : cursor.getString(cursor.getColumnIndex(RegionDBUtil.COLUMN_REGIONNAME));
	}
}
