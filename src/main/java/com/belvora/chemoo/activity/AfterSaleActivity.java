/*
 * Shows the after-sale detail for one order. The order item arrives as a serialized extra, and its
 * picture, title, spec, quantity and price are shown straight away. The order id is then used to
 * fetch the after-sale record from the server. That record's status decides how many of the three
 * progress steps are drawn in the strong colour and which extra views appear. Loading follows a
 * fixed order: initView binds views, initData reads the extra, setData fills the header,
 * requestAfterDetail fetches, and fillData paints the result.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.AfterSalesBean;
import com.belvora.chemoo.bean.MyOrderBean;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.widget.CircleImageView;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.util.StringUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.TimeUtil;
import com.belvora.chemoo.util.http.ResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 售后详情
 */
public class AfterSaleActivity extends BaseActivity {
	private ImageView iv_back,iv_point1,iv_point2,iv_point3;
	private TextView tv_title, tv_right,tv_name,tv_color ,tv_price_single,tv_company,tv_num,tv_time,
			tv_rate,tv_addr,tv_phone,tv_remark;
	CircleImageView riv_icon;
	private LinearLayout ll_details,ll_view;
	private Button btn_apply;
	private View view_line1,view_line2,view_line3;
	/**
	 * The order item taken from the intent; requestAfterDetail reads its order id from this field,
	 * so it must be set before the request is sent.
	 */
	private MyOrderBean.Data bean;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_after_sale ;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_color = (TextView) findViewById(R.id.tv_color);
		tv_price_single = (TextView) findViewById(R.id.tv_price_single);
		tv_right = (TextView) findViewById(R.id.tv_right);
		riv_icon = (CircleImageView) findViewById(R.id.riv_icon);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		ll_details = (LinearLayout) findViewById(R.id.ll_details);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		
		view_line1 = findViewById(R.id.view_line1);
		view_line2 = findViewById(R.id.view_line2);
		view_line3 = findViewById(R.id.view_line3);
		iv_point1 = (ImageView) findViewById(R.id.iv_point1);
		iv_point2 = (ImageView) findViewById(R.id.iv_point2);
		iv_point3 = (ImageView) findViewById(R.id.iv_point3);
		
		// Keeps a horizontal margin of one eighth of the screen width on each side of the progress
		// row, so a 1080px-wide screen gives 135px left and right, plus a 25dp top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(ScreenUtil.getScreenW(this)/8, ScreenUtil.dp2px(this, 25), ScreenUtil.getScreenW(this)/8, 0);
		ll_view.setLayoutParams(params);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		tv_title.setText("审核单详情");
		
		// The extra is read under the key "bean" and is passed on without a null check, so the
		// caller must supply a MyOrderBean.Data.
		bean = (MyOrderBean.Data) getIntent().getSerializableExtra("bean");
		setData(bean);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_apply.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		// Only the back arrow is handled here, so btn_apply is registered but has no case of its
		// own.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void setData(MyOrderBean.Data bean) {
		ImageLoader.getInstance().displayImage(bean.getPicture(), riv_icon,CheMaHeApp.getBigPhotoOption());
		tv_name.setText(bean.getTopic());
		// With no spec parameter only the quantity is shown, for example "数量： x2"; otherwise the
		// spec is shown too, for example "颜色： 红 x2".
		if(StringUtil.isEmpty(bean.getParam())){
			tv_color.setText("数量： x" + bean.getNumber());
		}else{
			tv_color.setText("颜色： " + bean.getParam() + " x" + bean.getNumber());
		}
		tv_price_single.setText("¥"+bean.getPrice());
		
		// Sent only after the header views are filled, because the request reads the order id from
		// the bean field.
		requestAfterDetail();
	}

	/**
	 * 获取售后详情
	 */
	private void requestAfterDetail() {
		String url = "http://api.carclub.example/goods/afterSaleInfo?orderId=" + bean.getOrderId();
		CommonAPI.get(this, url, new ResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				progress.show();
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(
						getApplicationContext(),
						exceptionString + "请求失败！");
			}

			@Override
			public void onSuccess(String responseString) {
				// This local bean hides the activity's order field inside the callback.
				AfterSalesBean bean = GsonUtil.GsonToBean(responseString,
						AfterSalesBean.class);
				// Only status code "10001" counts as success; any other code shows a toast and
				// leaves the progress section untouched.
				if (!bean.getStatuses_code().equals("10001")) {
					T.showMsgL(AfterSaleActivity.this,
							"获取售后详情失败！");
				} else {
					fillData(bean);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
	}
	
	/**
	 * Status 1 leaves all three steps light. Status 2 darkens step one and shows the return
	 * address, phone and remark. Status 3 darkens two steps and status 4 darkens all three. Status
	 * 5 darkens step one and shows the apply button. Any other value changes nothing.
	 */
	private void fillData(AfterSalesBean bean) {
		tv_rate.setText(bean.getData().getDescribe());
		// The numeric time is joined with an empty string so that it can be passed to
		// timestamp2Date as text.
		tv_time.setText(TimeUtil.timestamp2Date(bean.getData().getTime()+""));
		switch (bean.getData().getStatus()) {
		case 1:
			setColorLight(view_line1, iv_point1);
			setColorLight(view_line2, iv_point2);
			setColorLight(view_line3, iv_point3);
			break;

		case 2:
			ll_details.setVisibility(View.VISIBLE);
			setColor(view_line1, iv_point1);
			setColorLight(view_line2, iv_point2);
			setColorLight(view_line3, iv_point3);
			tv_addr.setText("地址：" + bean.getData().getProvince() + bean.getData().getCity() + bean.getData().getSupAddress());
			tv_phone.setText("电话：" + bean.getData().getPhone());
			tv_remark.setText("备注：" + bean.getData().getRemark());
			break;
			
		case 3:
			setColor(view_line1, iv_point1);
			setColor(view_line2, iv_point2);
			setColorLight(view_line3, iv_point3);
			break;
			
		case 4:
			setColor(view_line1, iv_point1);
			setColor(view_line2, iv_point2);
			setColor(view_line3, iv_point3);
			break;
			
		case 5:
			btn_apply.setVisibility(View.VISIBLE);
			setColor(view_line1, iv_point1);
			setColorLight(view_line2, iv_point2);
			setColorLight(view_line3, iv_point3);
			break;

		default:
			break;
		}
	}
	

	/**
	 * Draws one step's connecting line and dot in the light colour and shape.
	 */
	private void setColorLight(View view_line, ImageView iv_point) {
		view_line.setBackgroundColor(getResources().getColor(R.color.price_color_light));
		iv_point.setImageResource(R.drawable.shape_circle_point_light);
	}
	
	/**
	 * Draws one step's line and dot in the full price colour and shape.
	 */
	private void setColor(View view_line, ImageView iv_point) {
		view_line.setBackgroundColor(getResources().getColor(R.color.price_color));
		iv_point.setImageResource(R.drawable.shape_circle_point);
	}

	
}
