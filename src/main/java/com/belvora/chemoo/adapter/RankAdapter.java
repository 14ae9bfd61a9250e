/*
 * Lists RankBean entries with avatar, name, a rank number and an age badge styled by gender. The
 * rank shown is the list position plus four. The male and female icons are prepared once in the
 * constructor, and getView reuses row views through a ViewHolder tag, rebinding each shown field
 * on every call.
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
import com.belvora.chemoo.bean.RankBean;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RankAdapter extends BaseAdapter {
	private List<RankBean> list;
	private Context context;
	private Drawable maleDrawable;
	private Drawable femaleDrawable;

	public RankAdapter(Context context, List<RankBean> list) {
		this.context = context;
		this.list = list;
		// setCompoundDrawables draws a drawable at its current bounds, which start empty, so each
		// icon gets its minimum size here once and every row shares it.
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
	public RankBean getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_drb, null);
			holder.circleIv = (CircleImageView) view.findViewById(R.id.cir_iv);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_position = (TextView) view.findViewById(R.id.tv_position);
			holder.tv_sexage = (TextView) view.findViewById(R.id.tv_sexage);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_name.setText(getItem(i).getName());
		// Java evaluates this left to right, adding before it concatenates: i = 0 shows "4" and i
		// = 2 shows "6", not "24". The result is a String, so setText treats it as text rather
		// than as a resource id.
		holder.tv_position.setText(i + 4 + "");
		ImageLoader.getInstance().displayImage(list.get(i).getPicture(), holder.circleIv, CheMaHeApp.getBigPhotoOption());
		// Only the exact string "M" selects the male style; any other value, including null, gets
		// the female background and icon.
		if ("M".equals(getItem(i).getGender())) {
			holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
			holder.tv_sexage.setCompoundDrawables(maleDrawable, null, null, null);
		} else {
			holder.tv_sexage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
			holder.tv_sexage.setCompoundDrawables(femaleDrawable, null, null, null);
		}
		// Appending "" makes the age a String, so setText takes it as text rather than as a
		// resource id.
		holder.tv_sexage.setText(DateUtil.getAge(getItem(i).getBirthday()) + "");
		return view;
	}

	
	class ViewHolder {
	private CircleImageView circleIv;
	private TextView tv_position, tv_name, tv_sexage;
}
	

}
