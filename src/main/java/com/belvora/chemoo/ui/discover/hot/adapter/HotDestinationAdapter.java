/*
 * Binds HotDestination items from the inherited list into recycled rows showing a topic, a summary
 * and a cover image. The constructor fixes the cover size once from the screen width. getView
 * inflates a row only when no view is recycled, caches its child views in a ViewHolder tag, and
 * then fills them from the item at that position. Covers load through the shared ImageLoader, with
 * a small default drawable when the item has no image URLs.
 */
package com.belvora.chemoo.ui.discover.hot.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.HotDestination;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotDestinationAdapter extends CustomBaseAdapter<HotDestination> {
	private int width;
	private int height;
	public HotDestinationAdapter(Activity activity) {
		super(activity);
		// Half the screen width with a 4:3 cover: a 1080-pixel-wide screen gives 540 by 405.
		// Multiplying before dividing keeps integer division from losing more than the final
		// fraction.
		width = ScreenUtil.getScreenW(activity)/2;
		height = width *3/4;
	}

	/**
	 * ListView keeps a separate recycle pool per type, so every value getItemViewType returns must
	 * lie in 0 to 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	// Every item uses the right-hand layout.
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == 0) {
				convertView = inflater.inflate(R.layout.item_destination_left, parent, false);
				holder.topicTv = (TextView) convertView.findViewById(R.id.hot_destination_left_topic);
				holder.coverImg = (ImageView) convertView.findViewById(R.id.hot_destination_left_cover);
				holder.coverImg.getLayoutParams().width = width;
				holder.coverImg.getLayoutParams().height = height;
				holder.summaryTv = (TextView) convertView.findViewById(R.id.hot_destination_left_summary);
			}else{
				convertView = inflater.inflate(R.layout.item_destination_right, parent, false);
				holder.topicTv = (TextView) convertView.findViewById(R.id.hot_destination_right_topic);
				holder.coverImg = (ImageView) convertView.findViewById(R.id.hot_destination_right_cover);
				holder.coverImg.getLayoutParams().width = width;
				holder.coverImg.getLayoutParams().height = height;
				holder.summaryTv = (TextView) convertView.findViewById(R.id.hot_destination_right_summary);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HotDestination destination = getItem(position);
		if (destination != null) {
			holder.topicTv.setText(destination.getTopic());
			holder.summaryTv.setText(destination.getSummary());
			// Only the first URL is shown; an empty list is handled the same as null.
			if (destination.getImgUrls() != null && destination.getImgUrls().size() > 0) {
				ImageLoader.getInstance().displayImage(destination.getImgUrls().get(0), holder.coverImg, CheMaHeApp.getPhotoOption());
			}else{
				// Cancelling first stops a load started for this recycled view's earlier item from
				// later replacing the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.coverImg);
				holder.coverImg.setImageResource(R.drawable.default_logo_small);
			}
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView topicTv;
		private ImageView coverImg;
		private TextView summaryTv;
		
	}

}
