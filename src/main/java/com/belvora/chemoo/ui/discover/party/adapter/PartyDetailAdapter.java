/*
 * Feeds a list with one row per PartyReply for a party's comments. getView reuses rows through a
 * ViewHolder kept in the view tag and fills in the avatar, nickname and relative time. It then
 * sets the text either as plain text or, when the reply answers another replier, with a clickable
 * "@name:" span. The avatar and that span both open OthersInfoActivity for the user they show,
 * unless that user is the signed-in one whose id the constructor reads from UserManager.
 */
package com.belvora.chemoo.ui.discover.party.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI.PartyType;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.vo.PartyReply;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PartyDetailAdapter extends BaseAdapter {


	private Context mContext;
	private List<PartyReply> replys;
	private Party party;

	private long partyId;

	private PartyType partyType;

	private  long myId;

	/**
	 * The caller's list is kept by reference, and a null list makes the adapter empty. partyType
	 * stays null when the party's type string matches neither USER nor COMPNY (ignoring case).
	 * myId is read only once, here.
	 */
	public PartyDetailAdapter(Context mContext, List<PartyReply> dates, Party party) {
		this.mContext = mContext;
		this.replys = dates;
		this.party = party;
		partyId = party.getId();
		if (PartyType.USER.name().equalsIgnoreCase(party.getType())) {
			partyType = PartyType.USER;
		} else if (PartyType.COMPNY.name().equalsIgnoreCase(party.getType())) {
			partyType = PartyType.COMPNY;
		}
		myId = UserManager.getInstance().getUid(mContext);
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

		ViewHolder holder;

		// A new row is inflated and its four views are looked up once. Reused rows get the views
		// back from the tag, so the tag must only ever hold this ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.party_comment_item, parent, false);
			holder = new ViewHolder();
			holder.avatarIv = (CircleImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.nameTv = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.timeTv = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.contentTv = (TextView) convertView.findViewById(R.id.comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PartyReply reply = replys.get(position);

		ImageLoader.getInstance().displayImage(reply.getReplierAvatar(), holder.avatarIv, CheMaHeApp.getAvatarOption());
		holder.nameTv.setText(reply.getReplierNickname());
		holder.timeTv.setText(TimeFormater.when(reply.getCreateTime()));

		// The listener is attached again on every bind, so a reused row always opens the profile
		// of the reply it now shows. Tapping your own avatar does nothing.
		holder.avatarIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (reply.getReplierId() != myId) {
					Intent intent = new Intent(mContext, OthersInfoActivity.class);
					intent.putExtra("userid", reply.getReplierId());
					mContext.startActivity(intent);
				}
			}
		});

		// A non-zero target id marks a reply to another reply. Index 2 is the space after the
		// two-character prefix, and the end is just past the first colon. For target "Ann", the
		// text "回复 @Ann: hi" gets span indices 2 to 8, which covers " @Ann:". A colon inside the
		// nickname ends the span at that colon.
		if (reply.getTargetReplierId() != 0) {
			final String targetUserName = reply.getTargetReplierNickname();
			String rawStr = "回复 @" + targetUserName + ": " + reply.getReplyContent();
			int startIndex = 2;
			int endIndex = rawStr.indexOf(":") + 1;
			StringUtil.richText(rawStr, holder.contentTv, startIndex, endIndex, mContext, new ClickableSpan() {

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(mContext.getResources().getColor(R.color.blue_at));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					if (reply.getTargetReplierId() != myId) {
						Intent intent = new Intent(mContext, OthersInfoActivity.class);
						intent.putExtra("userid", reply.getTargetReplierId());
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			holder.contentTv.setText(reply.getReplyContent());
		}
		return convertView;
	}

	/**
	 * A null party keeps the current one. Either way, the list is redrawn from the current reply
	 * list.
	 */
	public void notifyDataSetChanged(Party party) {
		if (party != null) {
			this.party = party;
		}
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		CircleImageView avatarIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
	}

}
