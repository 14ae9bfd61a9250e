package com.belvora.chemoo.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Car brands sorted by letter, with the letter shown above the first brand of each letter. The
 * list must already be sorted (PinyinComparator).
 */
public class SortAdapter extends BaseAdapter {
	private List<CarModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<CarModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarModel model = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			// A recycled row still shows the letter and icon of its last model until both are set
			// below.
			holder = (ViewHolder) convertView.getTag();
		}

		// The letter heads only the first row of its section.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			// GONE, not INVISIBLE, so a row without a letter keeps no room for it; it must be set
			// on every bind because rows are recycled.
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(model.getName());
		// Called on every bind, so a recycled row gets the icon of this model.
		ImageLoader.getInstance().displayImage(model.getIcon_url(), holder.ivIcon, CheMaHeApp.getPhotoOption());
		return convertView;
	}

	private class ViewHolder {
		TextView tvLetter;
		ImageView ivIcon;
		TextView tvName;
	}

	/**
	 * The letter (as a char value) the row at this position is filed under.
	 */
	public int getSectionForPosition(int position) {
		// The raw first char, for example 65 for 'A'. getPositionForSection upper-cases before
		// comparing, so only upper-case letters match.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first position filed under the letter, or -1 when none is.
	 */
	public int getPositionForSection(int section) {
		// Scans from the start, so checking the head of one row can take a pass over the whole
		// list.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
