/*
 * Shows another user's basic details in read-only text fields, taken from the UsersInfo passed in
 * the "userData" extra. initData fills every field once; there are no click handlers, and the back
 * icon in the title bar closes the screen.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.CarBrandUtil;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.vo.CarBrandVO;
import com.belvora.chemoo.vo.CarType;
import com.belvora.chemoo.vo.UsersInfo;

import java.util.Date;

public class OtherBaseInfoActivity extends TitleActivity {

	private UsersInfo userData;
	private TextView sexTv;
	private TextView ageTv;
	private TextView carTv;
	private TextView driveTv;
	private TextView jobTv;
	private TextView educationTv;
	private TextView bloodTv;
	private TextView consTv;

	@Override
	protected int getContentResId() {
		return R.layout.activity_otherbaseinfo;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("基本资料");
		sexTv = (TextView) findView(R.id.base_sex);
		ageTv = (TextView) findView(R.id.base_age);
		carTv = (TextView) findView(R.id.base_car);
		driveTv = (TextView) findView(R.id.base_carage);
		jobTv = (TextView) findView(R.id.base_profession);
		educationTv = (TextView) findView(R.id.base_education);
		bloodTv = (TextView) findView(R.id.base_blood);
		consTv = (TextView) findView(R.id.base_cons);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		userData = (UsersInfo) intent.getSerializableExtra("userData");
		if (userData != null) {
			// Only "M" and "F" set a text; any other value leaves the field as laid out.
			if ("M".equals(userData.getGender())) {
				sexTv.setText("男");
			} else if ("F".equals(userData.getGender())) {
				sexTv.setText("女");
			}
			// Age is shown with a years suffix only when a birthday is set; otherwise the field is
			// emptied.
			ageTv.setText(userData.getBirthday() > 0 ? TimeFormater
					.getAgeByBirthday(new Date(userData.getBirthday()))
					+ "岁"
					: "");
			consTv.setText(UserAPI.TYPE.getDesc(userData.getConstellation()));
			if (!TextUtils.isEmpty(String.valueOf(userData.getCarBrandId()))) {
				CarBrandVO carBrandVO = CarBrandUtil
						.getCarBrandById(userData.getCarBrandId());
				CarType carType = CarBrandUtil.getCarModelById(
						userData.getCarModelId(), carBrandVO);
				// The car is shown only when both the brand and the model within it resolve.
				if (carBrandVO != null && carType != null)
					carTv.setText(carBrandVO.getName() + " " + carType.getName());
			}
			bloodTv.setText(UserAPI.TYPE.getDesc(userData.getBloodType()));
			jobTv.setText(UserAPI.TYPE.getDesc(userData.getJobType()));
			educationTv.setText(UserAPI.TYPE.getDesc(userData.getEducation()));
			// Driving years are counted from the licensing time with the same age helper; an unset
			// time shows zero years.
			driveTv.setText(userData.getLicensingTime() > 0 ? TimeFormater
					.getAgeByBirthday(new Date(userData.getLicensingTime()))
					+ "年" : "0年");
		}

	}

	@Override
	protected void onLeftClick(View leftTv) {
		finish();
	}
}
