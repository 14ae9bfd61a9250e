/*
 * Binds HotGuide items into rows with a topic, a summary and a full-width 16:9 cover. It follows
 * the same pattern as its sibling adapters: inflate once, tag a ViewHolder, then fill the row.
 * Covers use the large photo options, and the large default drawable when the item has no image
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
import com.belvora.chemoo.vo.HotGuide;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotGuideAdapter extends CustomBaseAdapter<HotGuide> {
	private ViewHolder holder = null;
	private int width;
	private int height;

	public HotGuideAdapter(Activity activity) {
		super(activity);
		// On a 720-pixel-wide screen the cover is 720 by 405, since 720*9/16 is exactly 405.
		width = ScreenUtil.getScreenW(activity);
		height = width * 9 / 16;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hot_guide, parent, false);
			holder.topicTv = (TextView) convertView.findViewById(R.id.hot_guide_topic);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.hot_guide_cover);
			holder.coverImg.getLayoutParams().width = width;
			holder.coverImg.getLayoutParams().height = height;
			holder.summaryTv = (TextView) convertView.findViewById(R.id.hot_guide_summery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null item leaves a recycled row showing what it held before, since nothing is reset.
		HotGuide guide = getItem(position);
		if (guide != null) {
			holder.topicTv.setText(guide.getTopic());
			holder.summaryTv.setText(guide.getSummary());
			if (guide.getImgUrls() != null && guide.getImgUrls().size() > 0) {
				// Only the first URL is shown; an empty list is treated the same as null.
				ImageLoader.getInstance().displayImage(guide.getImgUrls().get(0), holder.coverImg, CheMaHeApp.getBigPhotoOption());
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.coverImg);
				holder.coverImg.setImageResource(R.drawable.default_logo_big);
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
