/*
 * Shows recommended users with their avatar, nickname, signature and a gender-and-age badge, using
 * the item_contacts_search_recommend layout. The constructor only prepares the two gender icons,
 * and the list stays null until setUsersInfos supplies one. Until then getCount returns zero and
 * no rows are drawn. getView reuses rows through a tag-held ViewHolder and reads each element
 * through getItem.
 */
package com.belvora.chemoo.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchRecommendAdapter extends BaseAdapter {
	private Context context;
	private Drawable maleDrawable, femaleDrawable;
	/**
	 * Null until setUsersInfos is called; getCount and getItem treat null as an empty list.
	 */
	private List<UsersInfo> usersInfos;

	public SearchRecommendAdapter(Context context) {
		this.context = context;
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		// setCompoundDrawables needs explicit bounds, so both icons get their minimum size here
		// once.
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
	}

	public void setUsersInfos(List<UsersInfo> usersInfos) {
		// The list is kept by reference, so later changes to it need another refresh; null clears
		// the view.
		this.usersInfos = usersInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return usersInfos == null ? 0 : usersInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return usersInfos == null ? null : usersInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it is not stable across list updates.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			// Inflated only when no recycled row is offered, with attachToRoot false because the
			// list widget attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_search_recommend, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.item_contacts_recommend_avatar);
			holder.nickTv = (TextView) convertView.findViewById(R.id.item_contacts_recommend_nickname);
			holder.sexAgeTv = (TextView) convertView.findViewById(R.id.item_contacts_recommend_sexage);
			holder.signatureTv = (TextView) convertView.findViewById(R.id.item_contacts_recommend_signature);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UsersInfo usersInfo = (UsersInfo) getItem(position);
		// A null element skips binding and leaves a recycled row's previous content in place.
		if(usersInfo != null) {
			ImageLoader.getInstance().displayImage(usersInfo.getAvatarFile(), holder.avatarIv, CheMaHeApp.getAvatarOption()); // 加载头像
			holder.nickTv.setText(usersInfo.getNickname());
			holder.signatureTv.setText(usersInfo.getSignature());
			
			// Only an exact "M" gets the male badge; null and every other value get the female
			// one.
			if("M".equals(usersInfo.getGender())) {
				holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
				holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
			} else {
				holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
				holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
			}
			// Appending "" keeps setText from reading the age as a resource id.
			holder.sexAgeTv.setText(DateUtil.getAge(usersInfo.getBirthday()) + "");
			
		}
		
		return convertView;
	}

	/**
	 * Caches the four child views of one inflated recommend row.
	 */
	private class ViewHolder {
		CircleImageView avatarIv;
		TextView nickTv;
		TextView sexAgeTv;
		TextView signatureTv;
	}
}
