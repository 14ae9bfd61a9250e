/*
 * Binds a list of PostReplyInfo records to comment rows: each row shows the replier's avatar,
 * nickname, a gender-styled age badge, a relative time and the text. Rows are recycled through a
 * ViewHolder kept in the view tag, so every bind rewrites all fields and listeners. Replies of
 * type REPLY get a clickable, blue, non-underlined mention of the replied-to user, and other types
 * show plain text. Tapping the avatar or the mention opens OthersInfoActivity with that user's id,
 * unless the id equals the signed-in user's id read at construction.
 */
package com.belvora.chemoo.ui.discover.moment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.DateUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.PostReplyInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.ui.view.CustomTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MomentCommentsAdapter extends BaseAdapter{

	/**
	 * Held by reference and replaced whole by updateDatas; getCount treats a null list as empty.
	 */
	private List<PostReplyInfo> replys;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private Drawable maleDrawable,femaleDrawable;
	/**
	 * Signed-in user's id, read once here; the click handlers compare against it so that tapping
	 * your own avatar or name does nothing.
	 */
	private long myId;
	
	public MomentCommentsAdapter(Context context, List<PostReplyInfo> replys) {
		super();
		this.context = context;
		this.replys = replys;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loader = ImageLoader.getInstance();
		myId = UserManager.getInstance().getUid(context);
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		
		// setCompoundDrawables draws a drawable only within the bounds it already has, so each
		// icon is sized once here to its minimum dimensions and then reused for every row.
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
	}

	/**
	 * Swaps in the new list without copying it and asks the attached list view to rebind.
	 */
	public void updateDatas(List<PostReplyInfo> replys){
		this.replys = replys;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return replys == null ? 0 : replys.size();
	}

	@Override
	public Object getItem(int position) {
		return replys == null ? null : replys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in the tag, so later binds skip findViewById.
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();	
			convertView = inflater.inflate(R.layout.party_comment_item, parent, false);
			holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.nickTv = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.sexAgeTv = (TextView) convertView.findViewById(R.id.comment_item_sexage);
			holder.timeTv = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.contentTv = (CustomTextView) convertView.findViewById(R.id.comment_item_content);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Final so the anonymous listeners below can capture this row's record; because views are
		// recycled, the listeners are replaced on every bind to point at the current record.
		final PostReplyInfo reply=replys.get(position);
		String replyType=reply.getReplyType();
		
		final long repliedPersonId=reply.getRepliedPersonId();
		String repliedPersonNick=reply.getRepliedPersonNickname();
		String replyContent=StringUtil.format(reply.getReplyContent());
		
		// Comparing against the enum constant's name sends a null or unknown type to the
		// plain-comment branch.
		if(PostReplyInfo.ReplyType.REPLY.name().equals(replyType)){//回复类型
			String allReplyInfo = "回复"+" @"+repliedPersonNick+": "+replyContent;
			// The span starts at the @ after the two-character prefix and its space, and runs
			// through the first colon: for nickname Amy the text is 回复 @Amy: followed by the
			// content, giving start 3 and end 8, so @Amy: is clickable.
			int start = 3;
			int end = allReplyInfo.indexOf(":")+1;
			StringUtil.richText(allReplyInfo, holder.contentTv, start, end, context, new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Colors the mention with the blue_at resource and removes the default link
					// underline.
					ds.setColor(context.getResources().getColor(R.color.blue_at));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					if(reply.getRepliedPersonId()!=myId){
						Intent intent=new Intent(context,OthersInfoActivity.class);
						intent.putExtra("userid", repliedPersonId);
						context.startActivity(intent);
					}
				}
			});
			
		}else{//评论
			holder.contentTv.setText(replyContent);
		}
		
		// The avatar listener is set again on each bind so a recycled row never opens the profile
		// of the record it showed before.
		loader.displayImage(reply.getReplierAvatar(), holder.avatarIv,  CheMaHeApp.getAvatarOption());
		holder.avatarIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(reply.getReplierId()!=myId){
					Intent intent = new Intent(context, OthersInfoActivity.class);
					intent.putExtra("userid", reply.getReplierId());
					context.startActivity(intent);
				}
			}
		});
		holder.nickTv.setText(reply.getReplierNickname());
		// Only the exact value M gets the male badge; any other value, including null, gets the
		// female background and icon.
		if("M".equals(reply.getReplierGender())){
			holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_male));
			holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
		}else{
			holder.sexAgeTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sex_age_female));
			holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null, null);
		}
		
		// The age computed from the birthday becomes the badge text, beside the gender icon.
		holder.sexAgeTv.setText(""+DateUtil.getAge(reply.getReplierBirthday()));
		holder.timeTv.setText(TimeFormater.when(reply.getCreateTime()));

		return convertView;
	}
	
	private final class ViewHolder {
		private CircleImageView avatarIv;
		private TextView nickTv;
		private TextView sexAgeTv;
		private TextView timeTv;
		private CustomTextView contentTv;
	}

}
