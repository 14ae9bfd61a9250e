/*
 * Turning the province wheel reloads the city wheel from the region database, and the chosen pair
 * is read only when the finish view is clicked. Provinces are queried once in the constructor;
 * each later province change runs a city query followed by closeDB on the same helper. The popup
 * is focusable, full width and as tall as its content.
 */
package com.belvora.chemoo.wheel.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.RegionDBUtil;
import com.belvora.chemoo.vo.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with a province wheel and a city wheel (from the region database). "完成" first
 * calls the caller's click listener, then hands the chosen names to the OnGetData set by then.
 */
public class SelectCityPopupWindow extends PopupWindow {

	public interface OnGetData {
		void onSeclectItem(String province, String city);
	}

	private RegionDBUtil regionDBUtil;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private List<Region> provinces;
	private List<Region> cities = new ArrayList<Region>();
	private OnGetData onGetData;

	public SelectCityPopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.pop_select_city, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);

		regionDBUtil = new RegionDBUtil(context);
		provinces = regionDBUtil.queryAllProvinceAsList();
		regionDBUtil.closeDB();

		provinceWheel = (WheelView) view.findViewById(R.id.wv_province);
		cityWheel = (WheelView) view.findViewById(R.id.wv_city);
		provinceWheel.setAdapter(new RegionNames(provinces, false));
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				loadCities(newValue);
			}
		});
		// The province wheel starts at item 0 and its changing listener fires only on an actual
		// change, so without this call the city wheel stays empty until the first turn.
		loadCities(0);

		view.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs first and unconditionally, so itemsOnClick must not be null; the chosen
				// names are delivered after it.
				itemsOnClick.onClick(v);
				// Nothing is delivered with no listener or no provinces; an empty city list yields
				// an empty city string.
				if (onGetData != null && !provinces.isEmpty()) {
					String province = provinces.get(provinceWheel.getCurrentItem()).province;
					String city = cities.isEmpty() ? "" : cities.get(cityWheel.getCurrentItem()).city;
					onGetData.onSeclectItem(province, city);
				}
			}
		});
	}

	/**
	 * Refills the one cities list in place and wraps it in a fresh adapter, since the text adapter
	 * does not observe changes. An index past the province list, as 0 is when no provinces loaded,
	 * leaves the city wheel empty.
	 */
	private void loadCities(int provinceIndex) {
		cities.clear();
		if (provinceIndex < provinces.size()) {
			cities.addAll(regionDBUtil.queryCityListByParentId(provinces.get(provinceIndex).provinceId));
			regionDBUtil.closeDB();
		}
		cityWheel.setAdapter(new RegionNames(cities, true));
		// Resets the city choice: going from a province with 10 cities, wheel on 7, to one with 3,
		// a kept index 7 would make cities.get throw on finish.
		cityWheel.setCurrentItem(0);
	}

	private static class RegionNames implements WheelAdapter {
		private List<Region> regions;
		private boolean city;

		RegionNames(List<Region> regions, boolean city) {
			this.regions = regions;
			this.city = city;
		}

		@Override
		public int getItemsCount() {
			return regions.size();
		}

		@Override
		public String getItem(int index) {
			return city ? regions.get(index).city : regions.get(index).province;
		}

		/**
		 * Returns the character count of the longest name and 0 for an empty list; names of 2, 3
		 * and 7 characters give 7.
		 */
		@Override
		public int getMaximumLength() {
			int max = 0;
			for (int i = 0; i < regions.size(); i++) {
				max = Math.max(max, getItem(i).length());
			}
			return max;
		}
	}

	public void setOnData(OnGetData onGetData) {
		this.onGetData = onGetData;
	}
}
