/*
 * Product option popup that fills its views once from a GoodsDetail: present and original prices,
 * topic, first picture and one selectable label per parameter entry. Buy, plus, minus and cancel
 * taps go to the caller's OnClickListener, while a label selection is reported through the
 * ColorBack set by setOnColorListener with that entry's id and name. Everything is read during
 * construction, so bean, its data, picture list and parameter list must be non-null when the popup
 * is built.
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
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.GoodsDetail;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品详情弹框---选颜色 选尺寸
 * 
 */
public class ShoppingPop extends PopupWindow {

	private TextView tv_price, tv_sprice, tv_name,tv_color_text;
	private ImageView iv_add, iv_jian, iv_cancel;
	private Button btn_goumai;
	private CircleImageView riv_icon;
	// 下载图片工具类
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LabelsView labelsView;
	private int heightPixels;
	private View view;
	public Context context;
	GoodsDetail bean;
	/**
	 * Read only when a label is selected, so setOnColorListener may be called after the
	 * constructor.
	 */
	private ColorBack listener;
	

	public ShoppingPop(Activity context, GoodsDetail bean, OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		this.bean = bean;
		// Three fifths of the screen height, dividing first: 2000 pixels gives 400, then 1200.
		heightPixels = context.getResources().getDisplayMetrics().heightPixels/5*3;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_shopping, null);
		init(view, itemsOnClick);
		this.setContentView(view);// 弹出视图
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(heightPixels);
		this.setAnimationStyle(R.style.popwin_anim_style);// 设置动画风格
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}
	
	private void init(View view, OnClickListener itemsOnClick) {
		btn_goumai = (Button) view.findViewById(R.id.btn_goumai_pop);
		tv_sprice = (TextView) view.findViewById(R.id.tv_sprice);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_color_text = (TextView) view.findViewById(R.id.tv_color_text);
		riv_icon = (CircleImageView) view.findViewById(R.id.riv_icon);
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_jian = (ImageView) view.findViewById(R.id.iv_jian);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);

		btn_goumai.setOnClickListener(itemsOnClick);
		iv_add.setOnClickListener(itemsOnClick);
		iv_jian.setOnClickListener(itemsOnClick);
		iv_cancel.setOnClickListener(itemsOnClick);
		// Prices are shown as a ¥ prefix joined to the value's string form, with no further
		// formatting.
		tv_sprice.setText("¥" + bean.getData().getPresentPrice());
		tv_price.setText("¥" + bean.getData().getOriginalPrice());
		tv_name.setText(bean.getData().getTopic());
		
		// Only the first picture is loaded, and only when the list is non-empty.
		if (bean.getData().getPicture().size() != 0) {
			imageLoader.displayImage(bean.getData().getPicture().get(0), riv_icon, CheMaHeApp.getBigPhotoOption());
		}
		labelsView = (LabelsView) view.findViewById(R.id.labels);
		final List<GoodsDetail.Data.Param> list = bean.getData().getParamList();
		// With no parameters the option caption is hidden and no labels are set; otherwise each
		// label's text is its entry's name.
		if(list.size()==0){
			tv_color_text.setVisibility(View.GONE);
		}else{
			labelsView.setLabels(list, new LabelsView.LabelTextProvider<GoodsDetail.Data.Param>() {
				@Override
				public CharSequence getLabelText(TextView label, int position, GoodsDetail.Data.Param data) {
					return data.getName();
				}
			});
			labelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
				@Override
				public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
					// Only selections are reported, deselection is ignored, and nothing happens
					// while no listener is set; position indexes the same list passed to
					// setLabels, so the id and name match the chosen label.
					if(isSelect){
						if(listener!=null){
							listener.back(list.get(position).getId(),list.get(position).getName());
						}
					}
				}
			});
		}

	}
	
	public void setOnColorListener(ColorBack listener){
		this.listener=listener;
	}
	
	/**
	 * back receives the selected parameter entry's id and name.
	 */
	public interface ColorBack{
		void back(long num,String color);
	}

}
