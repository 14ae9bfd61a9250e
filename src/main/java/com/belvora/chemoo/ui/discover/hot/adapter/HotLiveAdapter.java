/*
 * Binds HotLive items into rows with a topic and a full-width 16:9 cover; tapping the cover opens
 * VideoPlayActivity for that item's video. getView inflates a row and caches its views in a
 * ViewHolder only when no view is recycled. It gives the cover and a second view from the layout
 * the same size, then binds text, image and click handler from getItem.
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
import com.belvora.chemoo.vo.HotLive;
import com.belvora.chemoo.vo.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotLiveAdapter extends CustomBaseAdapter<HotLive> {

	private ViewHolder holder = null;
	private int width;
	private int height;

	public HotLiveAdapter(Activity activity) {
		super(activity);
		width = ScreenUtil.getScreenW(activity);
		height = width * 9 / 16;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_hot_live, parent, false);
			holder.topicTv = (TextView) convertView.findViewById(R.id.hot_live_topic);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.hot_live_cover);
			holder.view = convertView.findViewById(R.id.view);
			holder.coverImg.getLayoutParams().width = width;
			holder.coverImg.getLayoutParams().height = height;
			// Giving this view the cover's exact size keeps it matching the cover area at every
			// screen width.
			holder.view.getLayoutParams().width = width;
			holder.view.getLayoutParams().height = height;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener can capture it.
		final HotLive live = getItem(position);
		if (live != null) {
			holder.topicTv.setText(live.getTopic());
			ImageLoader.getInstance().displayImage(live.getCoverImg(), holder.coverImg, CheMaHeApp.getBigPhotoOption());
			// A new listener is set on every bind, replacing the one from the view's earlier item,
			// so a recycled row plays the video of the position it now shows.
			holder.coverImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, VideoPlayActivity.class);
					VideoInfo mVideoInfo = new VideoInfo();
					mVideoInfo.setVideoPath(live.getVideoUrl());
					// putExtra with a custom object compiles only if VideoInfo is Parcelable or
					// Serializable, and the key must match the one the receiving activity reads.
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
