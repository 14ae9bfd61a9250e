/*
 * Binds a list of UsersInfo to rows of the contacts_item layout, showing avatar, nickname,
 * signature and a gender-and-age badge. The constructor caches the inflater, the shared image
 * loader and two gender icons with their bounds set. getView reuses recycled rows through a
 * ViewHolder kept in the view tag and fills them from the list element at that position. The list
 * is kept by reference, not copied, and this class has no setter, so callers that change it must
 * call notifyDataSetChanged themselves.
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

public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<UsersInfo> contacts;
	
	private ImageLoader loader;
	private Drawable maleDrawable, femaleDrawable;

	
	public ContactsAdapter(Context context, List<UsersInfo> contacts) {
		this.context = context;
		this.contacts = contacts;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		loader = ImageLoader.getInstance();
		
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		// setCompoundDrawables draws an icon only inside its bounds, so each icon is sized once
		// here to its minimum width and height.
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());

	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list widget asks for no rows.
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list yields null, but an out-of-range position still throws from List.get.
		return contacts == null ? null : contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; attachToRoot is false because
		// the list widget attaches the row itself.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.contacts_item, parent, false);
			holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.contacts_item_avatar);
			holder.nickTv = (TextView) convertView.findViewById(R.id.contacts_item_nick);
			holder.sexAgeTv = (TextView) convertView.findViewById(R.id.contacts_item_sexage);
			holder.signTv = (TextView) convertView.findViewById(R.id.contacts_item_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UsersInfo contact = contacts.get(position);
		// A null element skips all binding, so a recycled row keeps whatever the previous contact
		// put there.
		if(contact != null) {
			loader.displayImage(contact.getAvatarFile(), holder.avatarIv, CheMaHeApp.getAvatarOption()); // 加载头像
			holder.nickTv.setText(contact.getNickname());
			holder.signTv.setText(contact.getSignature());
			
			// 设置性别年龄
			if("M".equals(contact.getGender())) { // 男
				holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
				holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
			} else {
				// This branch runs for any gender other than exactly "M", including null, because
				// "M".equals accepts a null argument.
				holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
				holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
			}
			// Appending "" turns the age into a String, because setText(int) would read the number
			// as a resource id.
			holder.sexAgeTv.setText(DateUtil.getAge(contact.getBirthday()) + "");
		}
		
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so rebinding needs no findViewById calls.
	 */
	private class ViewHolder {
		
		private CircleImageView avatarIv;
		private TextView nickTv;
		private TextView sexAgeTv;
		private TextView signTv;
	}
}
