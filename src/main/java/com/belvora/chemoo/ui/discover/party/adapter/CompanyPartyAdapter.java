/*
 * Binds a list of Party items into rows that each show a wide cover image, a topic line in a
 * bundled font and a pin marker. The constructor computes the cover size once from the screen
 * width. getView inflates and sizes a row only when no recycled view is passed in, and every call
 * then rebinds the row's holder from the party at that position.
 */
package com.belvora.chemoo.ui.discover.party.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.Party;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CompanyPartyAdapter extends BaseAdapter {

	private Activity context;
	private List<Party> partys;
	private int screenWidth;
	private int width;
	private int height;
	private int screenHeight;

	private LayoutInflater inflater;

	public CompanyPartyAdapter(Activity context, List<Party> partys) {
		this.context = context;
		this.partys = partys;
		screenWidth = ScreenUtil.getScreenW(context);
		screenHeight = ScreenUtil.getScreenH(context);
		width = ScreenUtil.getScreenW(context);
		// Cover height follows a 16:9 ratio with integer division, so a 1080-pixel-wide screen
		// gives 1080 * 9 / 16 = 607.
		height = width * 9 / 16;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return partys == null ? 0 : partys.size();
	}

	@Override
	public Object getItem(int position) {
		return partys == null ? null : partys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.party_company_item_new,
					parent, false);
			holder.coverPicIv = (ImageView) convertView
					.findViewById(R.id.party_company_coverpic);
			// The size is applied only when the row is first inflated; recycled rows keep these
			// layout params, so binding never has to set them again.
			ViewGroup.LayoutParams picParams = holder.coverPicIv.getLayoutParams();
			picParams.width = width;
			picParams.height = height;
			holder.topicTv = (TextView) convertView
					.findViewById(R.id.party_company_topic);
			// The font is loaded from assets when each new row is created and stays on the
			// TextView for later rebinds of that row.
			holder.topicTv.setTypeface(Typeface.createFromAsset(
					context.getAssets(), "fonts/yuanjianti.ttf"));
			holder.stickIv = (ImageView) convertView
					.findViewById(R.id.party_company_stick);
			holder.view = convertView.findViewById(R.id.view);
			holder.view.getLayoutParams().width = width;
			holder.view.getLayoutParams().height = height;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Party party = partys.get(position);
		if (party != null) {
			ArrayList<String> banners = party.getListActivityBanner();
			holder.topicTv.setText(party.getTopic());
			if (banners != null && banners.size() != 0) {
				ImageLoader.getInstance().displayImage(
						banners.get(0),
						holder.coverPicIv,
						CheMaHeApp.getBigPhotoOption());
			} else {
				// A recycled ImageView may still have a load pending for an earlier banner;
				// cancelling it keeps that image from replacing the default once it finishes.
				ImageLoader.getInstance().cancelDisplayTask(holder.coverPicIv);
				holder.coverPicIv.setImageResource(R.drawable.default_logo_big);
			}
			if (party.getStickFlag() == 0) {
				holder.stickIv.setVisibility(ImageView.GONE);
			} else if (party.getStickFlag() == 1) {
				holder.stickIv.setVisibility(ImageView.VISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView coverPicIv;
		private TextView topicTv;
		private ImageView stickIv;
		private View view;
	}

}
