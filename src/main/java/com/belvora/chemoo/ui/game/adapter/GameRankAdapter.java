/*
 * Fills a game ranking list with two row kinds. Position 0 uses a header layout only when its
 * entry's id equals the logged-in user's id. That header shows the user's rank and, for the total
 * list, win/draw/lose counts. Every other row shows rank, avatar, name and gold count, with medal
 * styling for ranks 1 to 3 and masked phone-number names.
 */
package com.belvora.chemoo.ui.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.CommonUtil;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.UserManager;
import com.belvora.chemoo.vo.GameRankInfo;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GameRankAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<GameRankInfo> gameRankInfos;
	private long myId;
	
	/**
	 * getViewTypeCount returns this, so the list recycles header rows and normal rows separately
	 * and the getTag casts in getView match.
	 */
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	
	private int currentType;
	private RANK_TYPE rankType;
	
	private int marginSize = 0;
	/**
	 * Avatar side length in pixels (40 dp), despite the name.
	 */
	private int layoutParams = 0;
	private ImageLoader loader;
	
	/**
	 * The context is cast to Activity for dp conversion, so passing any other Context throws
	 * ClassCastException.
	 */
	public GameRankAdapter(Context mContext, List<GameRankInfo> gameRankInfos, RANK_TYPE rankType) {
		super();
		this.mContext = mContext;
		this.gameRankInfos = gameRankInfos;
		this.rankType = rankType;
		myId = UserManager.getInstance().getUid(mContext);
		loader = ImageLoader.getInstance();
		layoutParams = ScreenUtil.dp2px((Activity) mContext, 40);
		marginSize = ScreenUtil.dp2px((Activity) mContext, 2);
	}

	@Override
	public int getCount() {
		return (gameRankInfos == null ? 0 : gameRankInfos.size());
	}

	@Override
	public Object getItem(int position) {
		return (gameRankInfos == null ? null : gameRankInfos.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Returns FIRST_TYPE only when row 0 belongs to the current user; otherwise row 0 is a
		// normal row like the rest.
		return (position == 0 && getItem(position) != null && ((GameRankInfo) getItem(position)).getId() == myId? FIRST_TYPE : OTHERS_TYPE);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		
		MyViewHolder myHolder;
		UserViewHolder userHolder;
		GameRankInfo gameRankInfo = gameRankInfos.get(position);
		
		if (currentType == FIRST_TYPE) {
			if (convertView == null) {
				myHolder = new MyViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.game_ranklist_head_item, parent, false);
				myHolder.headAvatar = (CircleImageView) convertView.findViewById(R.id.ranklist_head_avatar);
				myHolder.headNameTv = (TextView) convertView.findViewById(R.id.ranklist_head_name);
				myHolder.rankingTv = (TextView) convertView.findViewById(R.id.ranklist_head_ranking);
				myHolder.recordLayout = convertView.findViewById(R.id.layout_rank_record);
				myHolder.winTv = (TextView) convertView.findViewById(R.id.ranklist_head_win);
				myHolder.drawTv = (TextView) convertView.findViewById(R.id.ranklist_head_draw);
				myHolder.loseTv = (TextView) convertView.findViewById(R.id.ranklist_head_lose);
				
				convertView.setTag(myHolder);
			} else {
				myHolder = (MyViewHolder) convertView.getTag();
			}
			
			if (gameRankInfo != null) {
				loader.displayImage(gameRankInfo.getAvatarFile(), myHolder.headAvatar, CheMaHeApp.getAvatarOption());
				myHolder.headNameTv.setText(TextUtils.isEmpty(gameRankInfo.getNickname()) ? gameRankInfo.getUsername() : gameRankInfo.getNickname());
				String str;
				// A rank of 0 shows a no-rank message. Otherwise the rank is appended, capped so
				// that 1234 shows as 999+.
				if (gameRankInfo.getGameRank() == 0)
					str = "暂无排名";
				else {
					str = "你的排名: ";
					long ranking = gameRankInfo.getGameRank();
					if (myId == gameRankInfo.getId())
						str += ranking > 999 ? "999+" : ranking;
				}
				
				// The span starts after the first space, so only the rank number is coloured. The
				// no-rank text has no space, so indexOf returns -1 and the whole message is
				// coloured from index 0.
				SpannableString ss = StringUtil.getSpanString(str, str.indexOf(" ") + 1, str.length(), R.color.main_color, mContext);
				
				myHolder.rankingTv.setText(ss);
				// Only the TOTAL ranking shows the record block; DAILY hides it.
				if (rankType == RANK_TYPE.TOTAL) {
					myHolder.recordLayout.setVisibility(View.VISIBLE);
					myHolder.winTv.setText("胜" + gameRankInfo.getWinCount());
					myHolder.drawTv.setText("平" + gameRankInfo.getDrawCount());
					myHolder.loseTv.setText("负" + gameRankInfo.getLoseCount());
				} else {
					myHolder.recordLayout.setVisibility(View.GONE);
				}
				
			}
			
		} else if (currentType == OTHERS_TYPE) {
			if (convertView == null) {
				userHolder = new UserViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.game_ranklist_item, parent, false);
				userHolder.avatar = (CircleImageView) convertView.findViewById(R.id.ranklist_avatar);
				userHolder.goldTv = (TextView) convertView.findViewById(R.id.ranklist_gold_count);
				userHolder.nameTv = (TextView) convertView.findViewById(R.id.ranklist_name);
				userHolder.numTv = (TextView) convertView.findViewById(R.id.ranklist_num);
				userHolder.goldIv = (ImageView) convertView.findViewById(R.id.ranklist_gold);
				userHolder.avatarRl = (RelativeLayout) convertView.findViewById(R.id.ranklist_avatar_rl);
				
				convertView.setTag(userHolder);
			} else {
				userHolder = (UserViewHolder) convertView.getTag();
			}
			// Every branch below sets colours, background, avatar params and gold-icon visibility,
			// so a recycled row never keeps medal styling it should not have.
			if (gameRankInfo != null) {
				// 如果是第一位第二位或者第三位
				if (gameRankInfo.getGameRank() == 1) {
					// Ranks 1 to 3 get their own colour and medal background, with the 40 dp
					// avatar inset 2 dp and pinned to the bottom.
					userHolder.numTv.setTextColor(mContext.getResources().getColor(R.color.game_rank_no_1));
					userHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.game_rank_no_1));
					userHolder.goldTv.setTextColor(mContext.getResources().getColor(R.color.main_color));
					userHolder.avatarRl.setBackgroundResource(R.drawable.icon_youxipaihang_jin);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams, layoutParams);
					params.setMargins(marginSize, marginSize, marginSize, marginSize);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					userHolder.avatar.setLayoutParams(params);
					userHolder.goldIv.setVisibility(View.VISIBLE);
				} else if (gameRankInfo.getGameRank() == 2) {
					userHolder.numTv.setTextColor(mContext.getResources().getColor(R.color.game_rank_no_2));
					userHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.game_rank_no_2));
					userHolder.goldTv.setTextColor(mContext.getResources().getColor(R.color.main_color));
					userHolder.avatarRl.setBackgroundResource(R.drawable.icon_youxipaihang_yin);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams, layoutParams);
					params.setMargins(marginSize, marginSize, marginSize, marginSize);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					userHolder.avatar.setLayoutParams(params);
					userHolder.goldIv.setVisibility(View.VISIBLE);
				} else if (gameRankInfo.getGameRank() == 3) {
					userHolder.numTv.setTextColor(mContext.getResources().getColor(R.color.game_rank_no_3));
					userHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.game_rank_no_3));
					userHolder.goldTv.setTextColor(mContext.getResources().getColor(R.color.main_color));
					userHolder.avatarRl.setBackgroundResource(R.drawable.icon_youxipaihang_tong);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams, layoutParams);
					params.setMargins(marginSize, marginSize, marginSize, marginSize);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					userHolder.avatar.setLayoutParams(params);
					userHolder.goldIv.setVisibility(View.VISIBLE);
				} else {
					// Other ranks centre the avatar vertically without margins, clear the
					// background and hide the gold icon.
					userHolder.numTv.setTextColor(mContext.getResources().getColor(R.color.black333));
					userHolder.nameTv.setTextColor(mContext.getResources().getColor(R.color.black333));
					userHolder.goldTv.setTextColor(mContext.getResources().getColor(R.color.freeride_gray));
					userHolder.goldIv.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams, layoutParams);
					params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					userHolder.avatar.setLayoutParams(params);
					userHolder.avatarRl.setBackgroundResource(0);
				}
				
				loader.displayImage(gameRankInfo.getAvatarFile(), userHolder.avatar, CheMaHeApp.getAvatarOption());
				// Concatenation turns the number into a String, so setText shows it as text.
				userHolder.numTv.setText(gameRankInfo.getGameRank() + "");
				
				String name;
				if (!TextUtils.isEmpty(gameRankInfo.getNickname()))
					name = gameRankInfo.getNickname();
				else {
					// A name that passes the phone-number check keeps characters 0 to 2 and from
					// index 7 on. An 11-digit number shows its first three and last four digits
					// around ****.
					if (CommonUtil.isPhoneNumberValid(gameRankInfo.getUsername())) {
						// 隐藏手机号中间四位
						name = gameRankInfo.getUsername().substring(0, 3) + "****" + gameRankInfo.getUsername().substring(7);
					} else
						name = gameRankInfo.getUsername();
				}
				userHolder.nameTv.setText(name);
				userHolder.goldTv.setText(gameRankInfo.getGoldCount() + "");
			}
		}
		return convertView;
	}
	
	/**
	 * Caches the header row's views so a recycled header skips findViewById.
	 */
	class MyViewHolder {
		CircleImageView headAvatar;
		TextView headNameTv;
		TextView rankingTv;
		TextView winTv;
		TextView drawTv;
		TextView loseTv;
		private View recordLayout;
	}
	
	/**
	 * Caches a normal row's views for reuse.
	 */
	class UserViewHolder {
		CircleImageView avatar;
		RelativeLayout avatarRl;
		TextView nameTv;
		TextView goldTv;
		TextView numTv;
		ImageView goldIv;
	}
	
	/**
	 * Selects which ranking the adapter shows; getType gives its number, 1 for DAILY and 2 for
	 * TOTAL.
	 */
	public enum RANK_TYPE {
		DAILY(1), TOTAL(2);
		
		private int type;

		private RANK_TYPE(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
		
	}

}
