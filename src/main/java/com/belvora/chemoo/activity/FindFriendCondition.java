/*
 * Collects friend-search filters (gender, an age range, province and city, car brand and model)
 * and opens CheYouListActivity with them as extras when the find button is pressed. Each row opens
 * its own picker: a list dialog for gender, a popup with two number wheels for age, a city popup,
 * and SelectBrandActivity for the car. Every picker callback writes both the visible label and the
 * matching m-field, and the find button reads those fields only at click time. The car choice
 * comes back through onActivityResult under request code 0.
 */
package com.belvora.chemoo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DialogUIUtils;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow;
import com.belvora.chemoo.wheel.widget.SelectCityPopupWindow.OnGetData;
import com.belvora.chemoo.wheel.widget.WheelView;
import com.belvora.chemoo.wheel.widget.adapter.NumericWheelAdapter;
import com.tencent.qcloud.ui.ListPickerDialog;

/***
 * 按条件筛选
 */
public class FindFriendCondition extends BaseActivity {
	private ImageView iv_back;
	private RelativeLayout rl_sex, rl_age, rl_city, rl_car_type;
	private TextView tv_sex, tv_age, tv_city, tv_car_type, tv_title;
	private WheelView wl_year, wl_month;
	private Button btn_find;
	private PopupWindow popupWindow;
	/**
	 * Read in initData and used as the age popup's width, so the popup spans the full screen.
	 */
	private int screenWidth;
	private String mCarModel;
	private String mCarBrand;
	/**
	 * Until the user picks, these defaults are what gets sent: empty age strings and gender "ALL";
	 * city, province, brand and model stay null.
	 */
	private String mMinAge = "";
	private String mMaxAge = "";
	/**
	 * Holds "M", "F" or "ALL", as set in selectSex.
	 */
	private String mSex = "ALL";
	private String mCity;
	private String mProvince;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_find_friend_c;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		rl_sex = findViewById(R.id.rl_sex);
		rl_age = findViewById(R.id.rl_age);
		rl_city = findViewById(R.id.rl_city);
		rl_car_type = findViewById(R.id.rl_car_type);

		tv_sex = findViewById(R.id.tv_sex);
		tv_age = findViewById(R.id.tv_age);
		tv_city = findViewById(R.id.tv_city);
		tv_car_type = findViewById(R.id.tv_car_type);

		iv_back = findViewById(R.id.iv_back);
		btn_find = findViewById(R.id.btn_find);
		tv_title = findViewById(R.id.tv_title);
		tv_title.setText("按条件查找");
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		screenWidth = ScreenUtil.getScreenW(this);
	}

	@Override
	protected void setListener() {
		rl_sex.setOnClickListener(this);
		rl_age.setOnClickListener(this);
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
		case R.id.rl_sex:
			selectSex();
			break;
		case R.id.rl_age:
			// showDatePop assigns popupWindow, so it must run before showAtLocation below; it also
			// builds new wheels each time, so the last age choice is not preselected.
			showDatePop();
			// 显示窗口
			popupWindow.showAtLocation(rl_age, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Dims the activity behind the popup; the popup's dismiss listener restores full
			// opacity.
			makeWindowDark();
			break;

		case R.id.rl_city:
			setLocation();
			break;

		case R.id.rl_car_type:
			intent.setClass(FindFriendCondition.this, SelectBrandActivity.class);
			// "type" 3 makes SelectBrandActivity hand the pick back; the result comes back under
			// request code 0.
			intent.putExtra("type", 3);
			startActivityForResult(intent, 0);
			break;

		case R.id.btn_find:
			intent.setClass(FindFriendCondition.this, CheYouListActivity.class);
			// Fields the user never set are passed with their defaults from the field
			// declarations.
			intent.putExtra("gender", mSex);
			intent.putExtra("minAge", mMinAge);
			intent.putExtra("maxAge", mMaxAge);
			intent.putExtra("province",mProvince);
			intent.putExtra("city", mCity);
			intent.putExtra("carBrand", mCarBrand);
			intent.putExtra("carModel", mCarModel);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		}

	}

	private void showDatePop() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupWindowView = inflater.inflate(R.layout.pop_date_select, null);
		TextView tv_finish = (TextView) popupWindowView
				.findViewById(R.id.tv_finish);
		// The popup is focusable and as wide as the screen.
		popupWindow = new PopupWindow(popupWindowView, screenWidth,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches can dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		initWheelView(popupWindowView);
		// 监听消失事件,还原成原来的色彩
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				makeWindowLight();

			}
		});

		tv_finish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wheel indices start at 0 while the values start at 1, so each age is the index
				// plus 1. If the lower wheel is above the upper one, only a toast is shown; the
				// popup stays open and the fields keep their old values.
				if(wl_year.getCurrentItem()> wl_month.getCurrentItem()){
					DialogUIUtils.showToastCenter("年龄段必须从小到大哦");
				}
				// Equal wheels give a single age: index 29 on both becomes "30岁", with min and max
				// both "30".
				if(wl_year.getCurrentItem() == wl_month.getCurrentItem()){
					tv_age.setText(wl_year.getCurrentItem() + 1 + "岁");
					mMinAge = (wl_year.getCurrentItem() + 1)+"";
					mMaxAge = (wl_year.getCurrentItem() + 1)+"";
					popupWindow.dismiss();
				}
				// Index 17 and 24 give "18-25岁", min "18" and max "25".
				if(wl_year.getCurrentItem()< wl_month.getCurrentItem()){
					tv_age.setText(wl_year.getCurrentItem() + 1 + "-"
							+ (wl_month.getCurrentItem() + 1) + "岁");
					mMinAge = (wl_year.getCurrentItem() + 1)+"";
					mMaxAge = (wl_month.getCurrentItem() + 1)+"";
					popupWindow.dismiss();
					
				}
			}
		});

	}

	private void initWheelView(View popupWindowView) {
		wl_year = (WheelView) popupWindowView.findViewById(R.id.wl_year);
		wl_month = (WheelView) popupWindowView.findViewById(R.id.wl_month);
		// 年龄加载数据
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this,
				1, 99);
		wl_year.setViewAdapter(numericWheelAdapter1);
		numericWheelAdapter1.setTextColor(R.color.black);
		numericWheelAdapter1.setTextSize(20);
		wl_year.setCyclic(false);// 是否可循环滑动

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this,
				1, 99);
		wl_month.setViewAdapter(numericWheelAdapter2);
		numericWheelAdapter2.setTextColor(R.color.black);
		numericWheelAdapter2.setTextSize(20);
		wl_month.setCyclic(false);// 是否可循环滑动
	}

	private void makeWindowDark() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.5 on the activity window dims the whole screen behind the popup.
		lp.alpha = 0.5f;
		window.setAttributes(lp);

	}

	// 使消失时实现
	private void makeWindowLight() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		window.setAttributes(lp);

	}

	protected void showShortToast(String string) {
		Toast.makeText(FindFriendCondition.this, string,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Kept as a field because itemsOnClick dismisses it; setLocation replaces it with a new popup
	 * on each city click.
	 */
	SelectCityPopupWindow menuWindow; // 弹出框

	private void setLocation() {
		menuWindow = new SelectCityPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.ll_top),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed on any click inside it, before the branch. On finish, the
			// selection is not read here: it arrives through the OnGetData callback registered on
			// the popup, which writes the label as province plus city and stores both.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_finish:
				menuWindow.setOnData(new OnGetData() {

					@Override
					public void onSeclectItem(String province, String city) {
						tv_city.setText(province + city);
						mCity = city;
						mProvince = province;
					}
				});
				break;

			default:
				break;
			}

		}
	};
	
	private void selectSex() {
		// Index 0 maps to "M" and index 1 to "F"; any other index clears the label and resets the
		// gender to "ALL".
		String[] str = { "男", "女" };
		ListPickerDialog dialog = new ListPickerDialog();
		dialog.show(str, getSupportFragmentManager(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							tv_sex.setText("男");
							mSex = "M";
						} else if (which == 1) {
							tv_sex.setText("女");
							mSex = "F";
						} else {
							tv_sex.setText("");
							mSex = "ALL";
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with result code 0 and non-null data is handled. The label shows the
		// model when one is present and the brand otherwise. Both fields are stored as given, so
		// the model can be empty or null.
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
