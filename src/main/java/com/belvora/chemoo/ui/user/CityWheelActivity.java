/*
 * Sets up a title-bar screen for picking a city, using the activity_choose_city layout and a back
 * icon that closes the screen. It looks up the LinearLayout with id ll and then calls getProvince.
 * getCityPick inflates the wheel_date_picker layout and binds its year, month and day wheels to
 * the province, city and region fields. getCityData reads the city.json asset into one string.
 */
package com.belvora.chemoo.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.vo.CityData;
import com.belvora.chemoo.vo.ProvinceData;
import com.belvora.chemoo.vo.RegionData;
import com.belvora.chemoo.wheel.widget.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CityWheelActivity extends TitleActivity {
	private LayoutInflater inflater;
	private LinearLayout ll;
	/**
	 * Set only by getCityPick, which takes the year, month and day wheels of the date picker
	 * layout; they stay null until it runs.
	 */
	private WheelView province,city,region;
	private ProvinceData pData;
	private CityData cData;
	private RegionData rData;
	
	@Override
	protected int getContentResId() {
		return R.layout.activity_choose_city;
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("选择城市");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ll = (LinearLayout) findView(R.id.ll);
		getProvince();
		
	}
	
	private View getCityPick() {
		// Inflated with a null parent, so the root layout params in wheel_date_picker are not
		// applied until a caller adds the view to a container.
		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		province = (WheelView) view.findViewById(R.id.year);
		city = (WheelView) view.findViewById(R.id.month);
		region = (WheelView) view.findViewById(R.id.day);
		
		
		
		return view;
	}
	
	private void getProvince() {
	}
	
	/**
	 * 读取 assets 中的 city.json 文本
	 */
	private String getCityData() {
		InputStream is = null;
		BufferedReader reader = null;
		StringBuffer data = null;
		try {
			is = getResources().getAssets().open("city.json");
			// Decoded as UTF-8 whatever the device default charset is; lines are joined without
			// their breaks, which in JSON are only whitespace outside strings.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			data = new StringBuffer();
			String text;
			while ((text = reader.readLine()) != null) {
				data.append(text);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Closing the reader also closes the wrapped stream; is.close() runs afterwards and
			// only when the reader was created.
			if (null != reader) {
				try {
					reader.close();
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

		}
		return data.toString();
	}
	
	
	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onViewClick(View v) {
		
	}

	@Override
	protected void onLeftClick(View leftTv) {
		finish();
	}

}
