/*
 * Binds HotTutorial items into the same row layout and views as the live adapter: a topic, a
 * full-width 16:9 cover and a second view of the same size. Tapping the cover opens
 * VideoPlayActivity with a VideoInfo carrying the item's video URL. Unlike the live rows, these
 * covers load with the smaller photo options.
 */
package com.belvora.chemoo.ui.discover.hot.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.common.VideoPlayActivity;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.HotTutorial;
import com.belvora.chemoo.vo.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotTutorialAdapter extends CustomBaseAdapter<HotTutorial> {

	/**
	 * Reassigned on every getView call before use, so it refers only to the row being bound at
	 * that moment.
	 */
	private ViewHolder holder = null;
	private int width;
	private int height;

	public HotTutorialAdapter(Activity activity) {
		super(activity);
		width = ScreenUtil.getScreenW(activity);
		height = width * 9 / 16;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Reuses the live-row layout and its ids, so changes to item_hot_live affect both
			// adapters.
			convertView = inflater.inflate(R.layout.item_hot_live, parent, false);
			holder.topicTv = (TextView) convertView.findViewById(R.id.hot_live_topic);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.hot_live_cover);
			holder.view = convertView.findViewById(R.id.view);
			holder.coverImg.getLayoutParams().width = width;
			holder.coverImg.getLayoutParams().height = height;
			holder.view.getLayoutParams().width = width;
			holder.view.getLayoutParams().height = height;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener can capture it; each bind captures that position's
		// tutorial.
		final HotTutorial  tutorial = getItem(position);
		if (tutorial != null) {
			holder.topicTv.setText(tutorial.getTopic());
			ImageLoader.getInstance().displayImage(tutorial.getCoverImg(), holder.coverImg, CheMaHeApp.getPhotoOption());
			// Setting the listener on every bind replaces any listener left by the recycled view's
			// earlier item.
			holder.coverImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, VideoPlayActivity.class);
					VideoInfo mVideoInfo = new VideoInfo();
					mVideoInfo.setVideoPath(tutorial.getVideoUrl());
					// The extra key must match what VideoPlayActivity reads, and VideoInfo must be
					// Parcelable or Serializable for this putExtra call to compile.
					intent.putExtra("KEY_EXTRA_VIDEO_INFO", mVideoInfo);
					activity.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	private final class ViewHolder {
		private TextView topicTv;
		private ImageView coverImg;
		private View view;
	}
}
