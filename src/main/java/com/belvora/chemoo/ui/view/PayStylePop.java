/*
 * Payment popup three fifths of the screen tall, with a pay button and a cancel icon that both
 * report to the caller's OnClickListener, which receives both taps and must tell them apart by
 * view.
 */
package com.belvora.chemoo.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belvora.chemoo.R;

/**
 * 支付界面
 * 
 */
public class PayStylePop extends PopupWindow {

	private ImageView iv_cancel;
	private Button btn_pay;
	private View view;
	public Context context;
	private int heightPixels;

	public PayStylePop(Activity context,OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		// Integer math divides before multiplying: a 1920-pixel screen gives 1920/5 = 384, times 3
		// = 1152, and remainders drop, so 1001 gives 600.
		heightPixels = context.getResources().getDisplayMetrics().heightPixels/5*3;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_pay_style, null);
		init(view, itemsOnClick);
		this.setContentView(view);// 弹出视图
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(heightPixels);
		this.setAnimationStyle(R.style.popwin_anim_style);// 设置动画风格
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
	}

	/**
	 * Both views share one listener; no click handling lives in this class.
	 */
	private void init(View view, OnClickListener itemsOnClick) {
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		btn_pay.setOnClickListener(itemsOnClick);
		iv_cancel.setOnClickListener(itemsOnClick);

	}


}
