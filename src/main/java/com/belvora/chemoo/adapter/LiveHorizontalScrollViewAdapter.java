/*
 * Shows a list of CarBean.UserCar entries as rows inflated from live_gallery_item, each with the
 * user's avatar loaded through the shared ImageLoader and the nickname beneath it. Each row view
 * keeps its child views in a ViewHolder stored as its tag, and tapping an avatar opens
 * OthersInfoActivity for that user. The class declares getCount, getItem, getItemId and getView
 * but extends no adapter type, so whatever code uses it calls these methods directly.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.CarBean;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LiveHorizontalScrollViewAdapter {

	private LayoutInflater mInflater;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	SharedPreferences prefs;
	private List<CarBean.UserCar> info;
	private Handler handler;
	private final static String TAG = "ZBKHorizontalScrollViewAdapter";
	
	/**
	 * The list is held by reference, not copied, so later changes to it show up in getCount and
	 * getView.
	 */
	public LiveHorizontalScrollViewAdapter(Context context, List<CarBean.UserCar> info) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.info = info;
		prefs = context.getSharedPreferences("loginmsg", Context.MODE_PRIVATE);
		handler = new Handler();
	}

	public int getCount() {
		return info.size();
	}

	public CarBean.UserCar getItem(int position) {
		return info.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is created and the children looked up only when a new row is inflated; reused
	 * views read the holder back from their tag, so findViewById runs once per row view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.live_gallery_item, parent, false);
			viewHolder.mImg = (CircleImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
			viewHolder.mText = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// Any exception while binding skips the remaining steps of this block, and the view is
		// still returned.
		try {
			imageLoader.displayImage(info.get(position).getAvatarFile(), viewHolder.mImg, options);
			CarBean.UserCar bean = info.get(position);
			viewHolder.mText.setText(bean.getNickname());
			final String mediaId = bean.getId();
			// 点击头像打开该用户的资料页
			viewHolder.mImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(mContext,OthersInfoActivity.class);
					// mediaId is parsed as a long only when the avatar is tapped, so a non-numeric
					// id fails at click time rather than inside the try above.
					intent.putExtra("userid",Long.parseLong(mediaId));
					mContext.startActivity(intent);
				}
			});

		} catch (Exception e) {
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView mImg;
		TextView mText;
	}
}
