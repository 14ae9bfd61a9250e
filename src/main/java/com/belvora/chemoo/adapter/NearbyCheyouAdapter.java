/*
 * Lists nearby CheyouBean users, each row showing avatar, nickname, an age badge styled by gender,
 * and a signature. The constructor prepares the male and female icons once and every row shares
 * them. getView reuses row views through a ViewHolder tag and rebinds name, avatar, badge and
 * signature on each call, so a recycled row doesn't keep the previous user's values.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.CheyouBean;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearbyCheyouAdapter extends BaseAdapter {
	private List<CheyouBean> list;
	private Context context;
	private Drawable maleDrawable;
	private Drawable femaleDrawable;

	public NearbyCheyouAdapter(Context context, List<CheyouBean> list) {
		this.context = context;
		this.list = list;
		// setCompoundDrawables draws a drawable at its current bounds, which start empty, so each
		// icon is given its minimum size here or it would not appear; doing it once lets all rows
		// share the same two objects.
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CheyouBean getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; later calls read the holder
		// back from the view's tag.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_nearby_cheyou, null);
			holder.circleIv = (CircleImageView) view.findViewById(R.id.cir_iv);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_sexage = (TextView) view.findViewById(R.id.tv_sexage);
			holder.tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
			holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_name.setText(getItem(i).getNickname());
		ImageLoader.getInstance().displayImage(list.get(i).getAvatarFile(), holder.circleIv,
				CheMaHeApp.getBigPhotoOption());
		// Only the exact string "M" selects the male style; any other gender value, including
		// null, gets the female background and icon, and calling equals on the literal avoids a
		// null pointer.
		if ("M".equals(getItem(i).getGender())) {
			holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
			holder.tv_sexage.setCompoundDrawables(maleDrawable, null, null, null);
		} else {
			holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
			holder.tv_sexage.setCompoundDrawables(femaleDrawable, null, null, null);
		}
		// Appending "" makes the age a String, so setText treats it as text rather than as a
		// resource id.
		holder.tv_sexage.setText(DateUtil.getAge(getItem(i).getBirthday()) + "");
		holder.tv_introduce.setText(getItem(i).getSignature());
		return view;
	}

	class ViewHolder {
		private CircleImageView circleIv;
		private TextView tv_name, tv_sexage, tv_introduce, tv_distance;
	}

}
