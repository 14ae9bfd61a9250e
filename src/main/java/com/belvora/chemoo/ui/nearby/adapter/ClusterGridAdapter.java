/*
 * Fills a grid with the avatars of a list of nearby users. Each cell is a square of itemWidth
 * pixels, and each image is loaded through the shared image loader with the app's avatar display
 * options.
 */
package com.belvora.chemoo.ui.nearby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.vo.NearbyPoi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Avatars of the users in one map cluster, as square cells of the given width.
 */
public class ClusterGridAdapter extends BaseAdapter {

	private Context context;
	private List<NearbyPoi> users;
	private int itemWidth;

	public ClusterGridAdapter(Context context, List<NearbyPoi> users, int itemWidth) {
		this.context = context;
		this.users = users;
		this.itemWidth = itemWidth;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public NearbyPoi getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView avatarIv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_cluster_grid, null);
			// Setting AbsListView params on a new cell makes it itemWidth by itemWidth pixels, and
			// recycled cells keep these params.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		avatarIv = (ImageView) convertView.findViewById(R.id.cluster_avatar);
		NearbyPoi poi = getItem(position);
		// A null entry is passed on as a null address rather than skipped, so the loader still
		// handles this cell.
		ImageLoader.getInstance().displayImage(poi == null ? null : poi.getAvatarFile(), avatarIv, CheMaHeApp.getAvatarOption());
		return convertView;
	}
}
