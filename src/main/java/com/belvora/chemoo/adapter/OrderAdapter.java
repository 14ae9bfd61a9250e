/*
 * Lists MyOrderBean.Data orders, each row showing picture, topic, spec with quantity, price and
 * two action buttons whose labels, colors and targets depend on the order's status code, 2 through
 * 8. getView sets the labels and colors for the status. The click handlers call functionLeft and
 * functionRight, which switch on the same status to open an order-info, comment, return or
 * after-sale screen, show a toast, or ask the user to confirm receipt. A confirmed receipt goes
 * back to the owner through the CallBack set with setListener. setResult and add change the
 * backing list but do not notify the view, so the owner must call notifyDataSetChanged for the
 * rows to redraw.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.AfterSaleActivity;
import com.belvora.chemoo.activity.OrderCommentActivity;
import com.belvora.chemoo.activity.OrderInfoActivity;
import com.belvora.chemoo.activity.ReturnRequestActivity;
import com.belvora.chemoo.bean.MyOrderBean;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.widget.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	CallBack listener;
	private Context context;
	private List<MyOrderBean.Data> list;
	/**
	 * getView overwrites this with the current row's status before reading it, so the initial 2 is
	 * never used.
	 */
	private int mStatus = 2;
	CommonDialog dialog;

	public OrderAdapter(Context context, List<MyOrderBean.Data> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the held reference; later calls to add append to this new list, which is the
	 * caller's own list object.
	 */
	public void setResult(List<MyOrderBean.Data> result) {
		this.list = result;
	}

	/**
	 * Appends to the held list itself, so that list must be modifiable, and the caller who passed
	 * it in sees the new items too.
	 */
	public void add(List<MyOrderBean.Data> infos) {
		this.list.addAll(infos);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyOrderBean.Data getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_my_order, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_color = (TextView) view.findViewById(R.id.tv_color);
			holder.tv_price_single = (TextView) view.findViewById(R.id.tv_price_single);
			holder.tv_left = (TextView) view.findViewById(R.id.tv_left);
			holder.tv_right = (TextView) view.findViewById(R.id.tv_right);
			holder.riv_icon = (CircleImageView) view.findViewById(R.id.riv_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		String url = getItem(position).getPicture();
		ImageLoader.getInstance().displayImage(url, holder.riv_icon, CheMaHeApp.getBigPhotoOption());
		holder.tv_name.setText(getItem(position).getTopic());
		// For example, param "Red" with number 2 shows "Red x2"; an empty param shows "数量： x2"
		// (quantity) instead.
		if (StringUtil.isEmpty(getItem(position).getParam())) {
			holder.tv_color.setText("数量： x" + getItem(position).getNumber());
		} else {
			holder.tv_color.setText(getItem(position).getParam() + " x" + getItem(position).getNumber());
		}
		holder.tv_price_single.setText("¥" + getItem(position).getPrice());
		mStatus = getItem(position).getStatus();
		// The bean is captured as final, so both click handlers act on the order bound in this
		// call, and recycled rows get new listeners on each bind.
		final MyOrderBean.Data bean = getItem(position);
		// setTextRed and setTextBlue make both buttons visible first, so cases 5, 7 and 8 must
		// hide the left button after calling them. Any status outside 2–8 changes nothing, and a
		// recycled row keeps the previous order's labels and colors.
		switch (mStatus) {
		case 2:
			holder.tv_left.setText("订单信息");
			holder.tv_right.setText("待发货");
			setTextRed(holder.tv_left, holder.tv_right);
			break;
		case 3:
			holder.tv_left.setText("订单信息");
			holder.tv_right.setText("确认到货");
			setTextRed(holder.tv_left, holder.tv_right);
			break;
		case 4:
			holder.tv_left.setText("评价返积分");

			holder.tv_right.setText("申请售后");
			setTextBlue(holder.tv_left, holder.tv_right);
			break;
		case 5:
			holder.tv_left.setText("");
			holder.tv_right.setText("售后详情");
			setTextBlue(holder.tv_left, holder.tv_right);
			holder.tv_left.setVisibility(View.GONE);
			break;
		case 6:
			holder.tv_left.setText("已评论");
			holder.tv_right.setText("申请售后");
			setTextBlue(holder.tv_left, holder.tv_right);
			break;
		case 7:
			holder.tv_left.setText("");
			holder.tv_right.setText("售后详情");
			setTextBlue(holder.tv_left, holder.tv_right);
			holder.tv_left.setVisibility(View.GONE);
			break;
		case 8:
			holder.tv_left.setText("");
			holder.tv_right.setText("售后申诉");
			setTextBlue(holder.tv_left, holder.tv_right);
			holder.tv_left.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		holder.tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				functionLeft(bean);
			}
		});
		holder.tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				functionRight(bean);
			}
		});
		return view;
	}

	/**
	 * Opens OrderInfoActivity for statuses 2 and 3 and OrderCommentActivity for 4, passing the
	 * order under "bean". Every other status does nothing; for 5, 7 and 8 the left button is
	 * hidden, and for 6 it reads 已评论 (already reviewed).
	 */
	private void functionLeft(MyOrderBean.Data bean) {
		Intent intent = new Intent();
		switch (bean.getStatus()) {
		case 2:
			intent.setClass(context, OrderInfoActivity.class);
			intent.putExtra("bean", bean);
			context.startActivity(intent);
			break;
		case 3:
			intent.setClass(context, OrderInfoActivity.class);
			intent.putExtra("bean", bean);
			context.startActivity(intent);
			break;
		case 4:
			intent.setClass(context, OrderCommentActivity.class);
			intent.putExtra("bean", bean);
			context.startActivity(intent);
			break;
		case 5:
			break;
		case 6:
			break;
		case 7:
			break;
		case 8:
			break;
		default:
			break;
		}
	}

	/**
	 * Status 2 shows a "not shipped yet" toast, and 8 shows an "after-sale appeal in progress"
	 * toast. Status 3 opens a dialog, and only its OK button calls confirm, with the order id;
	 * Cancel does nothing. Statuses 4 and 6 open ReturnRequestActivity, and 5 and 7 open
	 * AfterSaleActivity, each with the order under "bean".
	 */
	private void functionRight(final MyOrderBean.Data bean) {
		Intent intent = new Intent();
		switch (bean.getStatus()) {
		case 2:
			T.showMsgL(context, "还未发货！");
			break;
		case 3:
			// The field holds only the most recently created dialog.
			dialog = new CommonDialog(context, "是否确认收货？", "确定", new CommonDialog.DialogClickListener() {
				@Override
				public void onClick(CommonDialog dialog) {
					confirm(bean.getOrderId());
				}
			}, "取消", new CommonDialog.DialogClickListener() {
				@Override
				public void onClick(CommonDialog dialog) {

				}
			});
			dialog.show();

			break;
		case 4:
			intent.setClass(context, ReturnRequestActivity.class);
			intent.putExtra("bean", bean);
			context.startActivity(intent);
			break;
		case 5:
			intent.setClass(context, AfterSaleActivity.class);
			intent.putExtra("bean", bean);
			context.startActivity(intent);
			break;
		case 6:
			intent.setClass(context, ReturnRequestActivity.class);
			intent.putExtra("bean", bean);
			context.startActivity(intent);
			break;
		case 7:
			intent.setClass(context, AfterSaleActivity.class);
			intent.putExtra("bean", bean);
			context.startActivity(intent);
			break;
		case 8:
			T.showMsgL(context, "售后申诉中");
			break;
		default:
			break;
		}
	}

	/**
	 * Only the right button gets the red frame and its own text color; the left one is styled
	 * exactly as in setTextBlue. Both helpers reset both buttons to VISIBLE.
	 */
	private void setTextRed(TextView tv, TextView tv2) {
		tv.setBackgroundResource(R.drawable.shape_blue_frame);
		tv.setTextColor(0xff4c96d6);
		tv2.setBackgroundResource(R.drawable.shape_red_frame);
		tv2.setTextColor(0xfff97603);
		tv.setVisibility(View.VISIBLE);
		tv2.setVisibility(View.VISIBLE);
	}

	private void setTextBlue(TextView tv, TextView tv2) {
		tv.setBackgroundResource(R.drawable.shape_blue_frame);
		tv.setTextColor(0xff4c96d6);
		tv2.setBackgroundResource(R.drawable.shape_blue_frame);
		tv2.setTextColor(0xff4c96d6);
		tv.setVisibility(View.VISIBLE);
		tv2.setVisibility(View.VISIBLE);
	}

	class ViewHolder {
		CircleImageView riv_icon;
		TextView tv_name, tv_color, tv_price_single, tv_left, tv_right;
	}

	/**
	 * Uses listener directly, so setListener must have been called before a user can confirm
	 * receipt on a status-3 row.
	 */
	private void confirm(long orderId) {
		listener.back(orderId);
	}

	public void setListener(CallBack listener) {
		this.listener = listener;
	}

	/**
	 * Receives the id of the order the user confirmed as received; the adapter itself sends
	 * nothing further for that order.
	 */
	public interface CallBack {
		public void back(long orderId);
	}

}
