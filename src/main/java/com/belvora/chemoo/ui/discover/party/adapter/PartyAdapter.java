/*
 * Feeds a party list with two row kinds. Company parties show a 16:9 picture, topic, registration
 * deadline and place. Every other party shows its founder, topic, start time, place, target
 * gender, fee mode and a registration status badge. getItemViewType decides the kind, and getView
 * uses it both to pick the layout for a new row and to choose the binding, while getViewTypeCount
 * lets the list keep recycled rows of each kind apart. On user rows the badge and the icon set
 * depend on the party status, whether the current user has joined and whether that user founded
 * the party.
 */
package com.belvora.chemoo.ui.discover.party.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.PartyAPI;
import com.belvora.chemoo.ui.user.OthersInfoActivity;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.Party;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PartyAdapter extends BaseAdapter {

	/**
	 * Type codes matched against Party.getType; only TYPE_COMPNY is checked, so any other value
	 * counts as a user party.
	 */
	public interface PartyType {
		String TYPE_COMPNY = "COMPNY";
		String TYPE_USER = "USER";
	}

	private Context context;
	private List<Party> partys;
	private int screenWidth;
	private long myId;

	public PartyAdapter(Context context, List<Party> partys) {
		this.context = context;
		this.partys = partys;
		// With no parsed login, myId keeps its default 0, so the founder checks compare the
		// founder id against 0.
		if(UserManager.getInstance().parseUserLogin(context)!=null){
			this.myId = UserManager.getInstance().parseUserLogin(context).getId();
		}
		
		// The context passed in must be an Activity for this cast to succeed.
		screenWidth = ScreenUtil.getScreenW((Activity) context);
	}

	@Override
	public int getCount() {
		return partys == null ? 0 : partys.size();
	}

	@Override
	public Object getItem(int position) {
		return partys == null ? null : partys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * getView binds rows by this same view type, so a type in another case gets the user layout and
	 * is bound as a user row.
	 */
	@Override
	public int getItemViewType(int position) {
		return PartyType.TYPE_COMPNY.equals(partys.get(position).getType()) ? 0
				: 1;
	}

	/**
	 * Reporting two types makes the list hand getView only a convertView inflated for the same
	 * type, so the holder taken from its tag has the fields the binding uses.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The party is fetched first so the avatar click listener below can capture it as a final
		// local.
		final Party party = partys.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// Each holder fills only the fields of its own layout; the other kind's fields stay
			// null.
			holder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.party_company_item, parent, false);
				holder.topicTv = (TextView) convertView
						.findViewById(R.id.party_company_name);
				holder.picIv = (ImageView) convertView
						.findViewById(R.id.party_company_pic);
				ViewGroup.LayoutParams picParams = holder.picIv.getLayoutParams();
				picParams.width = screenWidth;
				// Integer 16:9 height, for example 720 * 9 / 16 = 405 pixels.
				picParams.height = screenWidth * 9 / 16;
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.party_company_time);
				holder.addressTv = (TextView) convertView
						.findViewById(R.id.party_company_address);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.party_item, parent, false);
				// User row views are looked up inside layout_party_content rather than from the
				// row root.
				View contentView = convertView
						.findViewById(R.id.layout_party_content);
				holder.avatarIv = (CircleImageView) contentView
						.findViewById(R.id.party_item_img);
				holder.nickTv = (TextView) contentView
						.findViewById(R.id.party_item_name);
				holder.sexIv = (ImageView) contentView
						.findViewById(R.id.party_item_sex);
				holder.topicTv = (TextView) contentView
						.findViewById(R.id.party_item_topic);
				holder.timeTv = (TextView) contentView
						.findViewById(R.id.party_item_time);
				holder.addressTv = (TextView) contentView
						.findViewById(R.id.party_item_address);
				holder.targetTv = (TextView) contentView
						.findViewById(R.id.party_item_target);
				holder.feeTypeTv = (TextView) contentView
						.findViewById(R.id.party_item_feetype);
				holder.remarkTv = (TextView) contentView
						.findViewById(R.id.party_item_remark);
				holder.statusTv = (TextView) contentView
						.findViewById(R.id.party_item_status);
				break;
			}
			// The tag keeps the holder with the row so later binds skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Single-line mode is applied on every bind, to both row kinds, since both bind topicTv.
		holder.topicTv.setSingleLine();
		if (getItemViewType(position) == 0) {
			// 车玛活动
			ImageLoader.getInstance().displayImage(party.getPic(),
					holder.picIv, CheMaHeApp.getPhotoOption());
			holder.topicTv.setText(party.getTopic());
			holder.timeTv.setText("报名截止时间: "
					+ TimeFormater.formatWithMin(party.getRegDeadline()));
			holder.addressTv.setText(party.getDestDesc());
		} else {
			// 发起人
			ImageLoader.getInstance().displayImage(party.getFounderAvatar(),
					holder.avatarIv, CheMaHeApp.getAvatarOption());
			holder.nickTv.setText(party.getFounderNickname());
			// A founder gender other than "M", null included, gets the women icon.
			holder.sexIv
					.setImageResource(("M".equals(party.getFounderGender())) ? R.drawable.icon_man_small
							: R.drawable.icon_women_small);
			holder.topicTv.setText(party.getTopic());
			// User rows show the start time, whereas company rows show the registration deadline.
			holder.timeTv.setText(TimeFormater.formatWithMin(party
					.getBeginTime()));
			holder.addressTv.setText(party.getDestDesc());
			// Three fee codes are known, "M", "Y" and "A", each with a fixed label.
			String feeType = party.getFeeType();
			if ("M".equals(feeType)) {
				holder.feeTypeTv.setText("我付费");
			} else if ("Y".equals(feeType)) {
				holder.feeTypeTv.setText("你付费");
			} else if ("A".equals(feeType)) {
				holder.feeTypeTv.setText("AA制");
			}

			// 报名状态
			int registCount = party.getCurrentParticipantsCount();
			String status = party.getStatus();
			boolean hasBaom = party.isHasParticipant();

			// Status is matched by enum name ignoring case, so "reg_stopped" also counts as
			// REG_STOPPED.
			if (PartyAPI.PartyStatus.REG_STOPPED.name().equalsIgnoreCase(status)) {
				// 报名过期

				// 我参加的已截止活动
				if (hasBaom) {
					// After registration stops, a joined user gets white text on the joined
					// background and everyone else dark text on the expired one. The count follows
					// a slash only when non-zero: 0 shows the bare label, and 3 shows the label
					// followed by "/3".
					if (registCount == 0) {
						holder.statusTv.setText("已报名");
					} else {
						holder.statusTv.setText("已报名/" + registCount);
					}

					holder.statusTv.setTextColor(context.getResources()
							.getColor(android.R.color.white));
					holder.statusTv
							.setBackgroundResource(R.drawable.huodong_yibaoming);
				} else {
					if (registCount == 0) {
						holder.statusTv.setText("已截止报名");
					} else {
						holder.statusTv.setText("已截止报名/" + registCount);
					}

					holder.statusTv.setTextColor(context.getResources()
							.getColor(R.color.black333));
					holder.statusTv
							.setBackgroundResource(R.drawable.huodong_guoqi);
				}

				// Stopped parties use the guoqi icon set for time, address, fee and target gender,
				// while open parties use the regular icons further down. Each icon gets bounds
				// from its minimum size because setCompoundDrawables draws with the bounds already
				// set.
				Drawable timeDrawable = context.getResources().getDrawable(
						R.drawable.icon_guoqi_time);
				timeDrawable.setBounds(0, 0,
						timeDrawable.getMinimumWidth(),
						timeDrawable.getMinimumHeight());
				holder.timeTv.setCompoundDrawables(timeDrawable, null, null,
						null);

				Drawable addressDrawable = context.getResources().getDrawable(
						R.drawable.icon_guoqi_add);
				addressDrawable.setBounds(0, 0,
						addressDrawable.getMinimumWidth(),
						addressDrawable.getMinimumHeight());
				holder.addressTv.setCompoundDrawables(addressDrawable, null,
						null, null);

				Drawable feeTypeDrawable = context.getResources().getDrawable(
						R.drawable.icon_guoqi_money);
				feeTypeDrawable.setBounds(0, 0,
						feeTypeDrawable.getMinimumWidth(),
						feeTypeDrawable.getMinimumHeight());
				holder.feeTypeTv.setCompoundDrawables(feeTypeDrawable, null,
						null, null);

				// Target gender codes "M", "F" and "A" each choose both the label and its icon.
				if ("M".equals(party.getTargetGender())) {
					holder.targetTv.setText("仅限男士");
					Drawable maleDrawable = context.getResources().getDrawable(
							R.drawable.icon_guoqi_nan);
					maleDrawable.setBounds(0, 0,
							maleDrawable.getMinimumWidth(),
							maleDrawable.getMinimumHeight());
					holder.targetTv.setCompoundDrawables(maleDrawable, null,
							null, null);
				} else if ("F".equals(party.getTargetGender())) {
					holder.targetTv.setText("仅限女士");
					Drawable femaleDrawable = context.getResources()
							.getDrawable(R.drawable.icon_guoqi_nv);
					femaleDrawable.setBounds(0, 0,
							femaleDrawable.getMinimumWidth(),
							femaleDrawable.getMinimumHeight());
					holder.targetTv.setCompoundDrawables(femaleDrawable, null,
							null, null);
				} else if ("A".equals(party.getTargetGender())) {
					holder.targetTv.setText("男女不限");
					Drawable maleFemaleDrawable = context.getResources()
							.getDrawable(R.drawable.icon_guoqi_nannv);
					maleFemaleDrawable.setBounds(0, 0,
							maleFemaleDrawable.getMinimumWidth(),
							maleFemaleDrawable.getMinimumHeight());
					holder.targetTv.setCompoundDrawables(maleFemaleDrawable,
							null, null, null);
				}

			} else if (PartyAPI.PartyStatus.NORMAL.name().equalsIgnoreCase(status)) {
				// 报名未过期
				if (myId == party.getFounderId()) {
					// While registration is open, the founder sees the close-registration label
					// whatever hasBaom holds, on the same background as the one-tap register
					// badge.
					if (registCount == 0) {
						holder.statusTv.setText("截止报名");
					} else {
						holder.statusTv.setText("截止报名/" + registCount);
					}

					holder.statusTv.setTextColor(context.getResources()
							.getColor(android.R.color.white));

					holder.statusTv
							.setBackgroundResource(R.drawable.huodong_yijianbaoming);
				} else {

					// Other users see the joined badge when hasBaom is set and the one-tap
					// register badge otherwise; both keep white text.
					if (hasBaom) {
						if (registCount == 0) {
							holder.statusTv.setText("已报名");
						} else {
							holder.statusTv.setText("已报名/" + registCount);
						}
						holder.statusTv.setTextColor(context.getResources()
								.getColor(android.R.color.white));
						holder.statusTv
								.setBackgroundResource(R.drawable.huodong_yibaoming);
					} else {
						if (registCount == 0) {
							holder.statusTv.setText("一键报名");
						} else {
							holder.statusTv.setText("一键报名/" + registCount);
						}
						holder.statusTv.setTextColor(context.getResources()
								.getColor(android.R.color.white));
						holder.statusTv
								.setBackgroundResource(R.drawable.huodong_yijianbaoming);
					}
				}

				// Same gender mapping as for stopped parties, but with the regular icons.
				if ("M".equals(party.getTargetGender())) {
					holder.targetTv.setText("仅限男士");
					Drawable maleDrawable = context.getResources().getDrawable(
							R.drawable.icon_nan);
					maleDrawable.setBounds(0, 0,
							maleDrawable.getMinimumWidth(),
							maleDrawable.getMinimumHeight());
					holder.targetTv.setCompoundDrawables(maleDrawable, null,
							null, null);
				} else if ("F".equals(party.getTargetGender())) {
					holder.targetTv.setText("仅限女士");
					Drawable femaleDrawable = context.getResources()
							.getDrawable(R.drawable.icon_nv);
					femaleDrawable.setBounds(0, 0,
							femaleDrawable.getMinimumWidth(),
							femaleDrawable.getMinimumHeight());
					holder.targetTv.setCompoundDrawables(femaleDrawable, null,
							null, null);
				} else if ("A".equals(party.getTargetGender())) {
					holder.targetTv.setText("男女不限");
					Drawable maleFemaleDrawable = context.getResources()
							.getDrawable(R.drawable.icon_nannv);
					maleFemaleDrawable.setBounds(0, 0,
							maleFemaleDrawable.getMinimumWidth(),
							maleFemaleDrawable.getMinimumHeight());
					holder.targetTv.setCompoundDrawables(maleFemaleDrawable,
							null, null, null);
				}
				Drawable timeDrawable = context.getResources().getDrawable(
						R.drawable.icon_time);
				timeDrawable.setBounds(0, 0,
						timeDrawable.getMinimumWidth(),
						timeDrawable.getMinimumHeight());
				holder.timeTv.setCompoundDrawables(timeDrawable, null, null,
						null);

				Drawable addressDrawable = context.getResources().getDrawable(
						R.drawable.icon_add);
				addressDrawable.setBounds(0, 0,
						addressDrawable.getMinimumWidth(),
						addressDrawable.getMinimumHeight());
				holder.addressTv.setCompoundDrawables(addressDrawable, null,
						null, null);

				Drawable feeTypeDrawable = context.getResources().getDrawable(
						R.drawable.icon_money);
				feeTypeDrawable.setBounds(0, 0,
						feeTypeDrawable.getMinimumWidth(),
						feeTypeDrawable.getMinimumHeight());
				holder.feeTypeTv.setCompoundDrawables(feeTypeDrawable, null,
						null, null);

			}
			// The listener is set only on user rows, where avatarIv exists, and is reset on each
			// bind so it captures the current party. Tapping a founder avatar whose id equals myId
			// does nothing; any other founder id opens OthersInfoActivity.
			holder.avatarIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (party.getFounderId() != myId) {
						Intent intent = new Intent(context,
								OthersInfoActivity.class);
						intent.putExtra("userid", party.getFounderId());
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView topicTv;
		private ImageView picIv;
		private TextView timeTv;
		private TextView addressTv;
		private CircleImageView avatarIv;
		private TextView nickTv;
		private ImageView sexIv;
		private TextView targetTv;
		private TextView feeTypeTv;
		private TextView remarkTv;
		private TextView statusTv;
	}
}
