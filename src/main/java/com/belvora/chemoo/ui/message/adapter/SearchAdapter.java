/*
 * Shows user search results, with the current keyword highlighted in each nickname, plus the
 * avatar and a gender-and-age badge. The result list starts empty and belongs to this adapter.
 * setDatas replaces it, addDatas appends further batches and clear empties it, and each of these
 * refreshes the list. setKeyword only stores the keyword and refreshes nothing, so it has to be
 * called before the data change or redraw that should use it. getView reads rows through getItem
 * and binds them with the same holder pattern as the other adapters.
 */
package com.belvora.chemoo.ui.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.vo.UsersInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	private Context context;
	private List<UsersInfo> datas;
	private String keyword;
	private Drawable maleDrawable, femaleDrawable;
	
	public SearchAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<UsersInfo>();
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
	}

	/**
	 * Returns the live list, not a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public List<UsersInfo> getDatas() {
		return datas;
	}

	public void setDatas(List<UsersInfo> datas) {
		// The given list is kept by reference. Passing null shows zero rows, and after that
		// addDatas does nothing until a non-null list is set.
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	/** 追加新的数据 */
	public void addDatas(List<UsersInfo> datas) {
		// The batch is ignored, with no refresh, when it is null or empty or when the held list is
		// null.
		if(this.datas != null && datas != null && datas.size() != 0) {
			// The held list must support addAll, which matters if it came from setDatas rather
			// than the constructor's ArrayList.
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}
	
	public void clear() {
		if(this.datas != null) {
			datas.clear();
		}
		// The refresh happens even when the held list is null, so the view redraws in every case.
		notifyDataSetChanged();
	}
	
	public void setKeyword(String keyword) {
		// The keyword is stored without calling notifyDataSetChanged, so rows already on screen
		// keep their old highlighting until the next redraw.
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts_search, parent, false);
			holder = new ViewHolder();
			// Setting the tag before the fields are filled works because the tag holds the same
			// holder object.
			convertView.setTag(holder);
			
			holder.avatarTv = (CircleImageView) convertView.findViewById(R.id.item_contacts_search_avatar);
			holder.nickTv = (TextView) convertView.findViewById(R.id.item_contacts_search_nickname);
			holder.sexAgeTv = (TextView) convertView.findViewById(R.id.item_contacts_search_sexage);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UsersInfo usersInfo = (UsersInfo) getItem(position);
		if(usersInfo != null) {
			// 设置用户名
			SpannableString nickSpan = StringUtil.getSpanString(context, usersInfo.getNickname(), keyword, R.color.main_color);
			// The span comes from StringUtil.getSpanString with the nickname, the current keyword
			// and the main_color resource.
			holder.nickTv.setText(nickSpan);
			
			// 设置头像
			ImageLoader.getInstance().displayImage(usersInfo.getAvatarFile(), holder.avatarTv, CheMaHeApp.getAvatarOption());
			
			// 设置性别年龄
			if("M".equals(usersInfo.getGender())) {
				// Any gender other than exactly "M", including null, falls through to the female
				// badge.
				holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
				holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
			} else {
				holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
				holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
			}
			// The age is made a String so that setText does not read it as a resource id.
			holder.sexAgeTv.setText(DateUtil.getAge(usersInfo.getBirthday()) + "");
		}
		
		return convertView;
	}
	
	/**
	 * Caches the three child views of one inflated search row.
	 */
	private class ViewHolder {
		CircleImageView avatarTv;
		TextView nickTv;
		TextView sexAgeTv;
	}
}
