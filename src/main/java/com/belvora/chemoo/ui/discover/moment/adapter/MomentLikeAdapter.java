/*
 * Binds PostLikeInfo records to rows listing who liked a post: avatar, name, a gender-styled age
 * badge and a relative time. Rows are recycled through a ViewHolder cached in the view tag, so
 * each bind resets every field and the avatar click listener. Tapping an avatar opens
 * OthersInfoActivity for the liker, unless the liker is the signed-in user whose id was read at
 * construction. No method here replaces the list after construction.
 */
package com.belvora.chemoo.ui.discover.moment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.PostLikeInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MomentLikeAdapter extends BaseAdapter{

	/**
	 * Shared by reference with the caller; getCount treats null as an empty list.
	 */
	private List<PostLikeInfo> likes;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private Drawable maleDrawable,femaleDrawable;
	/**
	 * Signed-in user's id, read once; used to skip opening a profile page for your own avatar.
	 */
	private long myId;
	
	public MomentLikeAdapter(Context context, List<PostLikeInfo> likes) {
		super();
		this.likes = likes;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = ImageLoader.getInstance();
		this.myId = UserManager.getInstance().getUid(context);
		
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		
		// Bounds must be set before setCompoundDrawables will draw these icons; both are sized
		// once here and shared by all rows.
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
		
	}

	@Override
	public int getCount() {
		return likes == null ? 0 : likes.size();
	}

	@Override
	public Object getItem(int position) {
		return likes == null ? null : likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when no recycled view is supplied, and its children are
		// cached in the tag for reuse.
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();	
			convertView = inflater.inflate(R.layout.praise_item, parent, false);
			holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.praise_img);
			holder.nickTv = (TextView) convertView.findViewById(R.id.praise_nickname);
			holder.sexAgeTv = (TextView) convertView.findViewById(R.id.praise_sexage);
			holder.timeTv = (TextView) convertView.findViewById(R.id.praise_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Captured as final by the click listener, which is replaced on each bind so a recycled
		// row targets its current liker.
		final PostLikeInfo like = likes.get(position);
		loader.displayImage(like.getSubmitterAvatar(), holder.avatarIv,  CheMaHeApp.getAvatarOption());
		holder.avatarIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids equal to the signed-in user's id are ignored, so your own avatar does not
				// open a profile.
				if(like.getSubmitterId()!=myId){
					Intent intent = new Intent(context, OthersInfoActivity.class);
					intent.putExtra("userid", like.getSubmitterId());
					context.startActivity(intent);
				}
			}
		});
		holder.nickTv.setText(like.getSubmitterName());
		// Only the exact value M selects the male style; anything else, null included, shows the
		// female background and icon.
		if("M".equals(like.getSubmitterGender())){
			holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
			holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
		}else{
			holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
			holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
		}
		// Age derived from the birthday is shown as the badge text.
		holder.sexAgeTv.setText(""+DateUtil.getAge(like.getSubmitterBirthday()));
		holder.timeTv.setText(TimeFormater.when(like.getCreateTime()));

		return convertView;
	}
	
	private final class ViewHolder {
		private CircleImageView avatarIv;
		private TextView nickTv;
		private TextView sexAgeTv;
		private TextView timeTv;
	}

}
