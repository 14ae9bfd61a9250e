/*
 * Shows the replies of a party as rows with the replier's avatar, a gender-and-age badge,
 * nickname, relative time and text. The constructor reads the signed-in user's id and prepares two
 * sized gender icons that every row reuses. getView recycles rows through a holder and rebinds all
 * of their content, including click listeners. Tapping an avatar, or the highlighted name of the
 * person replied to, opens OthersInfoActivity with that user's id unless it is the current user's.
 */
package com.belvora.chemoo.ui.discover.party.adapter;

import android.app.Activity;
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
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.PartyReply;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompanyPartyReplyAdapter extends BaseAdapter {

	private Activity context;
	private List<PartyReply> replies;
	private Party party;
	private LayoutInflater inflater;
	private long myId;
	private Drawable maleDrawable;
	private Drawable femaleDrawable;

	public CompanyPartyReplyAdapter(Activity context,
			List<PartyReply> replies, Party party) {
		this.context = context;
		this.replies = replies;
		this.party = party;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// myId is read once, so the own-profile checks in the listeners use whichever user was
		// signed in when the adapter was built.
		myId = UserManager.getInstance().getUid(context);
		maleDrawable = context.getResources().getDrawable(R.drawable.male);
		femaleDrawable = context.getResources().getDrawable(R.drawable.female);
		// setCompoundDrawables draws a drawable with the bounds it already has, so without these
		// bounds the icons would have no size.
		maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(),
				maleDrawable.getMinimumHeight());
		femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(),
				femaleDrawable.getMinimumHeight());
	}

	@Override
	public int getCount() {
		return replies == null ? 0 : replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies == null ? null : replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.party_comment_item, parent,
					false);
			holder = new ViewHolder();
			holder.avatarIv = (CircleImageView) convertView
					.findViewById(R.id.comment_item_avatar);
			holder.sexAgeTv = (TextView) convertView
					.findViewById(R.id.comment_item_sexage);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.comment_item_name);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.comment_item_time);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PartyReply reply = replies.get(position);
		// 头像
		ImageLoader.getInstance().displayImage(reply.getReplierAvatar(),
				holder.avatarIv, CheMaHeApp.getAvatarOption());
		// Any gender value other than "M", null included, takes the female background and icon.
		if ("M".equals(reply.getReplierGender())) {
			holder.sexAgeTv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.sex_age_male));
			holder.sexAgeTv.setCompoundDrawables(maleDrawable, null, null, null);
		} else {
			holder.sexAgeTv.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.sex_age_female));
			holder.sexAgeTv.setCompoundDrawables(femaleDrawable, null, null,
					null);
		}
		// The age is turned into a string because setText with an int would treat it as a string
		// resource id.
		holder.sexAgeTv.setText("" + reply.getReplierAge());
		holder.nameTv.setText(reply.getReplierNickname());
		holder.timeTv.setText(TimeFormater.when(reply.getCreateTime()));
		// The listener is set on every bind because a recycled row would otherwise keep a listener
		// holding an earlier reply.
		holder.avatarIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reply.getReplierId() != myId) {
					Intent intent = new Intent(context,
							OthersInfoActivity.class);
					intent.putExtra("userid", reply.getReplierId());
					context.startActivity(intent);
				}
			}
		});
		// A target id of 0 gets the plain content; any other id gets a prefix naming the person
		// replied to, with that name made clickable.
		if (reply.getTargetReplierId() != 0) {
			String repliedPersonNick = reply.getTargetReplierNickname();
			String allReplyInfo = "回复 @" + repliedPersonNick + ": "
					+ reply.getReplyContent();
			// The span runs from index 2 up to and including the first colon. For nickname "Ann"
			// and content "hi" the text is "回复 @Ann: hi", the colon sits at 7, so end is 8 and the
			// span covers " @Ann:". A colon inside the nickname ends the span at that colon
			// instead.
			int start = 2;
			int end = allReplyInfo.indexOf(":") + 1;
			StringUtil.richText(allReplyInfo, holder.contentTv, start, end,
					context, new ClickableSpan() {
						// Colors the span with blue_at and removes the default link underline.
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(context.getResources().getColor(
									R.color.blue_at));
							ds.setUnderlineText(false);
						}

						@Override
						public void onClick(View widget) {
							if (reply.getTargetReplierId() != myId) {
								Intent intent = new Intent(context,
										OthersInfoActivity.class);
								intent.putExtra("userid",
										reply.getTargetReplierId());
								context.startActivity(intent);
							}
						}
					});
		} else {
			holder.contentTv.setText(reply.getReplyContent());
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView avatarIv;
		TextView sexAgeTv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
	}

}
