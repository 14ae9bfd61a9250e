/*
 * Binds HotEquipment items from the inherited list into rows with a topic, a summary and a cover
 * image at half the screen width and 4:3. getView inflates a row and caches its child views in a
 * ViewHolder only when no view is recycled, and otherwise reuses the tagged holder. It then fills
 * the views from the item, falling back to the small default drawable when there are no image
 * URLs.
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
import com.belvora.chemoo.vo.HotEquipment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotEquipmentAdapter extends CustomBaseAdapter<HotEquipment> {
	/**
	 * Reassigned on every getView call before use, so it refers only to the row being bound at
	 * that moment.
	 */
	private ViewHolder holder = null;
	private int width;
	private int height;
	public HotEquipmentAdapter(Activity activity) {
		super(activity);
		width = ScreenUtil.getScreenW(activity)/2;
		// For a 1080-pixel screen this gives 540 by 405.
		height = width *3/4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hot_equipment, parent, false);
			holder.topicTv = (TextView) convertView.findViewById(R.id.hot_equipment_topic);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.hot_equipment_cover);
			holder.coverImg.getLayoutParams().width = width;
			holder.coverImg.getLayoutParams().height = height;
			holder.summaryTv = (TextView) convertView.findViewById(R.id.hot_equipment_summery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HotEquipment equipment = getItem(position);
		if (equipment != null) {
			holder.topicTv.setText(equipment.getTopic());
			holder.summaryTv.setText(equipment.getSummary());
			if (equipment.getImgUrls() != null && equipment.getImgUrls().size() > 0) {
				ImageLoader.getInstance().displayImage(equipment.getImgUrls().get(0), holder.coverImg, CheMaHeApp.getPhotoOption());
			}else{
				// Cancels any load pending on this recycled view so it cannot later overwrite the
				// placeholder.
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
