/*
 * Shows a party's registered participants, one row each, with avatar, nickname and an age badge
 * styled by gender. The male and female icons are loaded and sized once in the constructor and
 * shared by every row. getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.belvora.chemoo.ui.discover.party.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.vo.PartyParticipant;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RegisterAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PartyParticipant> participants;
	private Drawable femaleDrawable;
	private Drawable maleDrawable;

	@SuppressWarnings("deprecation")
	public RegisterAdapter(Context context, ArrayList<PartyParticipant> participants) {
		this.mContext = context;
		this.participants = participants;
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		// setCompoundDrawables draws nothing for a drawable without bounds. So each icon gets its
		// minimum size here once, rather than in every getView.
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
	}

	@Override
	public int getCount() {
		return participants == null ? 0 : participants.size();
	}

	@Override
	public Object getItem(int position) {
		return participants == null ? null : participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.party_detail_register_item, parent, false);
			holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.party_register_avatar);
			holder.nickTv = (TextView) convertView.findViewById(R.id.party_register_nick);
			holder.sexAgeTv = (TextView) convertView.findViewById(R.id.party_register_sexage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding entirely, so a reused row keeps what the previous participant
		// put there.
		PartyParticipant pt = participants.get(position);

		if (pt != null) {
			holder.nickTv.setText(pt.getParticipantNickname());
			String sex = pt.getParticipantGender();
			// The age is made into text by concatenation, so 25 becomes "25". Passing a bare int
			// to setText would be read as a string resource id.
			holder.sexAgeTv.setText("" + pt.getAge());
			// Only the exact value "M" gets the male badge. Any other gender string, null
			// included, gets the female badge.
			if ("M".equals(sex)) {
				// The badge background is loaded again on each bind, while the icon beside the age
				// reuses the shared instance that already has bounds.
				holder.sexAgeTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sex_age_male));
				holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
			} else {
				holder.sexAgeTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sex_age_female));
				holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
			}
			ImageLoader.getInstance().displayImage(pt.getParticipantAvatar(), holder.avatarIv, CheMaHeApp.getAvatarOption());
		}
		return convertView;
	}

	public final class ViewHolder {

		private CircleImageView avatarIv;
		private TextView nickTv;
		private TextView sexAgeTv;
	}
}
