/*
 * Lists Party events as cards showing a picture, topic, remark, formatted start time, founder
 * nickname and a status label. The picture size is worked out once from the screen width in the
 * constructor and applied to each card on every bind. The status label compares each party's
 * getTime() with its end time and registration deadline. Tapping a card opens
 * HuoDongDetailActivity with the party and its list position in a Bundle.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.HuoDongDetailActivity;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.Party;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewHdAdapter extends BaseAdapter {
	List<Party> list;
	private Context context;
	private int w;
	private int h;

	public NewHdAdapter(Activity context, List<Party> list) {
		this.context = context;
		this.list = list;
		// The picture spans the full screen width.
		w = ScreenUtil.getScreenW(context);
		// Integer math keeps a 16:9 shape with the fraction dropped: for a 1080-pixel width, 1080
		// * 9 = 9720 and 9720 / 16 = 607.
		h = w * 9 / 16;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Party getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_hd_new, null);
			holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			holder.tv_begin_time = (TextView) view.findViewById(R.id.tv_begin_time);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.cardview = (CardView) view.findViewById(R.id.cardview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Fresh params of w by h are set on every bind, so new and recycled rows get the same
		// picture size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		holder.iv_pic.setLayoutParams(params);

		ImageLoader.getInstance().displayImage(list.get(i).getPicture(), holder.iv_pic, CheMaHeApp.getBigPhotoOption());
		holder.tv_title.setText(list.get(i).getTopic());
		holder.tv_introduce.setText(list.get(i).getRemark());
		// The begin time is turned into a string because stampToDate takes one, and it reads it as
		// epoch milliseconds.
		holder.tv_begin_time.setText(stampToDate(list.get(i).getBeginTime() + ""));
		// The checks run in order: past the end time means ended (活动结束), else past the
		// registration deadline means closed (报名截止), else before the deadline means open (报名中).
		// For example, time 100, deadline 80 and end 120 give 报名截止. When getTime() equals the
		// deadline and is not past the end, no branch runs and the label keeps whatever the
		// recycled row last showed.
		if (list.get(i).getTime() > list.get(i).getEndTime()) {
			holder.tv_status.setText("活动结束");
			holder.tv_status.setBackgroundDrawable(CheMaHeApp.getContext().getResources()
					.getDrawable(R.drawable.shape_black_hd));
			holder.tv_status.setAlpha(0.8f);
		} else if (list.get(i).getTime() > list.get(i).getRegDeadline()) {
			holder.tv_status.setText("报名截止");
			holder.tv_status
					.setBackgroundDrawable(CheMaHeApp.getContext().getResources().getDrawable(R.drawable.shape_black_hd));
			holder.tv_status.setAlpha(0.8f);
		} else if (list.get(i).getTime() < list.get(i).getRegDeadline()) {
			holder.tv_status.setText("报名中");
			holder.tv_status.setBackgroundDrawable(CheMaHeApp.getContext().getResources()
					.getDrawable(R.drawable.shape_yellow));
			holder.tv_status.setAlpha(1f);
		}
		holder.tv_name.setText(list.get(i).getFounderNickname());

		// The listener is replaced on every bind and captures this call's i, so a recycled card
		// opens the party it currently shows.
		holder.cardview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewHdAdapter.this.context, HuoDongDetailActivity.class);
				Bundle bundle = new Bundle();
				// putSerializable requires Party to be Serializable; the detail screen gets the
				// party under "CompanyPartyDetail" and its position under "key_item_index".
				bundle.putSerializable("CompanyPartyDetail", list.get(i));
				bundle.putInt("key_item_index", i);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return view;
	}

	class ViewHolder {
		private ImageView iv_pic;
		private TextView tv_title, tv_introduce, tv_status, tv_begin_time, tv_name;

		private CardView cardview;
	}

	/**
	 * Parses s as epoch milliseconds and formats it as yyyy-MM-dd HH:mm:ss in the device's default
	 * time zone; for example "0" gives 1970-01-01 00:00:00 when that zone is UTC. A non-numeric s
	 * makes new Long throw NumberFormatException.
	 */
	public String stampToDate(String s) {
		String res;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long lt = new Long(s);
		Date date = new Date(lt);
		res = simpleDateFormat.format(date);
		return res;
	}
}
