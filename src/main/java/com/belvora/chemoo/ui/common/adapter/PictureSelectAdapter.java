package com.belvora.chemoo.ui.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of pictures to pick from, each with a check box. Checked pictures are kept by position, and
 * the confirm text ("确定(n)") follows the number checked.
 */
public class PictureSelectAdapter extends BaseAdapter {

	private Context context;
	private List<String> picPaths;
	private TextView confirmTv;
	/**
	 * Keyed by grid position, not by path, so checks stay with positions if picPaths changes. Keys
	 * stay sorted, and size() is the checked count.
	 */
	private SparseArray<String> checkedItems = new SparseArray<String>();

	public PictureSelectAdapter(Context context, List<String> picPaths, TextView confirmTv) {
		this.context = context;
		this.picPaths = picPaths;
		this.confirmTv = confirmTv;
	}

	/**
	 * Marks a picture as checked before the grid shows it (pictures chosen earlier).
	 */
	public void initCheckedItem(int position, String path) {
		// Replaces any path already at this position, so repeating a call does not raise the
		// count. The confirm text is not updated here.
		checkedItems.put(position, path);
	}

	public boolean isChecked(int position) {
		return checkedItems.get(position) != null;
	}

	public int getCheckedCount() {
		return checkedItems.size();
	}

	/**
	 * Adds the checked paths to the given list, in grid order.
	 */
	public void getCheckedItem(ArrayList<String> result) {
		// SparseArray walks its keys in ascending order, which gives grid order. The list is
		// appended to, not cleared first.
		for (int i = 0; i < checkedItems.size(); i++) {
			result.add(checkedItems.valueAt(i));
		}
	}

	@Override
	public int getCount() {
		return picPaths.size();
	}

	@Override
	public String getItem(int position) {
		return picPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_picture_select, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_picture);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(getItem(position), holder.imageView, CheMaHeApp.getPhotoOption());
		// The listener is removed while the recycled box takes this row's state, so that binding
		// does not count as a check.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(isChecked(position));
		// A new listener on each bind captures the position this recycled box now shows.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedItems.put(position, getItem(position));
				} else {
					checkedItems.remove(position);
				}
				// Updated only when the user toggles a box, e.g. three checked gives "确定(3)".
				confirmTv.setText("确定(" + checkedItems.size() + ")");
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public ImageView imageView;
		public CheckBox checkBox;
	}
}
