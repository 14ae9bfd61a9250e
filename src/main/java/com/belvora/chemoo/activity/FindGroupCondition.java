/*
 * Collects group-search filters (a city and a car brand/model) and opens QueryGroupListActivity
 * with them as extras when the find button is pressed. The city row opens a city popup whose
 * callback sets the label and mCity. The car row starts SelectBrandActivity, and its pick returns
 * through onActivityResult under request code 0. The find button reads the fields only at click
 * time.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow.OnGetData;

/***
 * 按条件筛选
 */
public class FindGroupCondition extends BaseActivity {
	private ImageView iv_back;
	private RelativeLayout rl_city, rl_car_type;
	private TextView tv_city, tv_car_type, tv_title;
	private Button btn_find;
	private String mCarModel;
	private String mCarBrand;
	private String mCity;
	private String mProvince;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_find_group_c;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		rl_city = findViewById(R.id.rl_city);
		rl_car_type = findViewById(R.id.rl_car_type);

		tv_city = findViewById(R.id.tv_city);
		tv_car_type = findViewById(R.id.tv_car_type);

		iv_back = findViewById(R.id.iv_back);
		btn_find = findViewById(R.id.btn_find);
		tv_title = findViewById(R.id.tv_title);
		tv_title.setText("按条件查找");
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
	}

	@Override
	protected void setListener() {
		rl_city.setOnClickListener(this);
		rl_car_type.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		btn_find.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		// Created for every click but filled and used only by the car-type and find cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_city:
			setLocation();
			break;

		case R.id.rl_car_type:
			intent.setClass(FindGroupCondition.this, SelectBrandActivity.class);
			// "type" 3 makes the brand picker hand the pick back.
			intent.putExtra("type", 3);
			startActivityForResult(intent, 0);
			break;

		case R.id.btn_find:
			intent.setClass(FindGroupCondition.this,
					QueryGroupListActivity.class);
			// These extras use the lowercase keys "carbrand" and "cartype", unlike the keys read
			// back from the brand picker.
			intent.putExtra("type", 3);
			intent.putExtra("city", mCity);
			intent.putExtra("province", mProvince);
			intent.putExtra("carbrand", mCarBrand);
			intent.putExtra("cartype", mCarModel);
			startActivity(intent);
			break;
		}

	}

	SelectCityPopupWindow menuWindow; // 弹出框

	private void setLocation() {
		menuWindow = new SelectCityPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.ll_top),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed on any click inside it. On finish, the callback registered on
			// the popup writes only the city, both to the label and to mCity.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_finish:
				menuWindow.setOnData(new OnGetData() {

					@Override
					public void onSeclectItem(String province, String city) {
						tv_city.setText(city);
						mCity = city;
					}
				});
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with result code 0 and non-null data is handled. The label prefers
		// the model and falls back to the brand; both values are stored as given.
		if (data != null) {
			if (requestCode == 0) {
				if (resultCode == 0) {
					if (TextUtils.isEmpty(data.getStringExtra("cartype"))) {
						tv_car_type.setText(data.getStringExtra("carBrand"));
					} else {
						tv_car_type.setText(data.getStringExtra("cartype"));
					}
					mCarModel = data.getStringExtra("cartype");
					mCarBrand = data.getStringExtra("carBrand");
				}
			}
		}
	}

}
