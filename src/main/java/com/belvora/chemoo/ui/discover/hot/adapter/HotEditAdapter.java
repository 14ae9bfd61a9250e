/*
 * Supplies HotEdit rows, each a title over a full-width 16:9 cover, from a list the caller passes
 * in and may swap later through updateData. It extends BaseAdapter directly, so it keeps its own
 * list and inflater. getView reuses the recycled view's ViewHolder when one is passed in and
 * otherwise inflates a new row. It then fills the row from getItem.
 */
package com.belvora.chemoo.ui.discover.hot.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.HotEdit;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotEditAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity activity;
	private List<HotEdit> edits;
	/**
	 * Reassigned on every getView call before use, so it refers only to the row being bound at
	 * that moment.
	 */
	private ViewHolder holder = null;
	private int width;
	private int height;
	public HotEditAdapter(Activity activity,List<HotEdit> edits) {
		this.activity = activity;
		this.edits = edits;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Full screen width at 16:9: 1080 pixels wide gives 1080*9/16 = 607 pixels high, with the
		// fraction dropped by integer division.
		width = ScreenUtil.getScreenW(activity);
		height = width *9/16;
	}
	
	/**
	 * Replaces the list reference rather than copying it, then notifies so the list view asks
	 * getCount and getView again; passing null shows an empty list.
	 */
	public void updateData(List<HotEdit> edits) {
		this.edits = edits;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem likewise returns null; an index past the end
		// throws from List.get.
		return edits == null ? 0 : edits.size();
	}

	@Override
	public HotEdit getItem(int position) {
		return edits == null ? null : edits.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hot_edit, parent, false);
			holder.titleTv = (TextView) convertView.findViewById(R.id.hot_edit_choice_title);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.hot_edit_choice_cover);
			holder.coverImg.getLayoutParams().width = width;
			holder.coverImg.getLayoutParams().height = height;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HotEdit edit = getItem(position);
		if (edit != null) {
			holder.titleTv.setText(edit.getTopic());
			if (edit.getImgUrls() != null && edit.getImgUrls().size() > 0) {
				ImageLoader.getInstance().displayImage(edit.getImgUrls().get(0), holder.coverImg, CheMaHeApp.getBigPhotoOption());
			}else{
				// Cancels any load still pending on this recycled view so it cannot overwrite the
				// large placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.coverImg);
				holder.coverImg.setImageResource(R.drawable.default_logo_big);
			}
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView titleTv;
		private ImageView coverImg;
	}


}
