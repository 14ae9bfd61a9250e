/*
 * Lets the user pick a region from three linked wheels filled from the region database. Picking a
 * province reloads its cities, and picking a city reloads its districts; each reload resets the
 * lower wheels to their first entry. The three lists are shared by the loaders, the wheel adapters
 * and the click handler, which reads the current wheel positions. The database helper opened in
 * onCreateView is closed in onDestroyView.
 */
package com.belvora.chemoo.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.RegionDBUtil;
import com.belvora.chemoo.vo.Region;
import com.belvora.chemoo.wheel.widget.OnWheelChangedListener;
import com.belvora.chemoo.wheel.widget.WheelAdapter;
import com.belvora.chemoo.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district wheels from the region database; "确定" reports the three picks
 * (district is null when the city has no districts).
 */
public class WheelRegionDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface OnRegionSelectedListener {
        void onRegionSelected(Region province, Region city, Region district);
    }

    private OnRegionSelectedListener onRegionSelectedListener;

    private RegionDBUtil regionDBUtil;
    private WheelView provinceWheel, cityWheel, districtWheel;
    /**
     * Each list is held by reference inside its wheel's adapter, so clearing and refilling it
     * changes what that wheel reads. The loaders also set a new adapter after each refill.
     */
    private List<Region> provinces = new ArrayList<Region>();
    private List<Region> cities = new ArrayList<Region>();
    private List<Region> districts = new ArrayList<Region>();

    public void setOnRegionSelectedListener(OnRegionSelectedListener listener) {
        this.onRegionSelectedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wheel_region, container, false);
        provinceWheel = (WheelView) view.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) view.findViewById(R.id.wheel_city);
        districtWheel = (WheelView) view.findViewById(R.id.wheel_district);
        view.findViewById(R.id.wheel_region_ok).setOnClickListener(this);

        regionDBUtil = new RegionDBUtil(getActivity());
        // Clearing first keeps a recreated view from listing provinces twice, since this field
        // outlives onDestroyView.
        provinces.clear();
        provinces.addAll(regionDBUtil.queryAllProvinceAsList());
        provinceWheel.setAdapter(new RegionNames(provinces, 0));
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                loadCities();
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                loadDistricts();
            }
        });
        // Fills the city and district wheels for the province wheel's current item before the view
        // is shown.
        loadCities();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    private void loadCities() {
        cities.clear();
        // With no provinces the city list stays empty, which also leaves the districts empty,
        // instead of indexing an empty list.
        if (!provinces.isEmpty()) {
            cities.addAll(regionDBUtil.queryCityListByParentId(provinces.get(provinceWheel.getCurrentItem()).provinceId));
        }
        cityWheel.setAdapter(new RegionNames(cities, 1));
        // Resetting to the first city keeps the index inside the new list, which may be shorter
        // than the previous province's. For example, city 5 would be out of range for a province
        // with only 3 cities.
        cityWheel.setCurrentItem(0);
        // Districts must follow the newly loaded city list, so they are reloaded even when the
        // city index did not change.
        loadDistricts();
    }

    private void loadDistricts() {
        districts.clear();
        if (!cities.isEmpty()) {
            districts.addAll(regionDBUtil.queryDistrictListByParentId(cities.get(cityWheel.getCurrentItem()).cityId));
        }
        districtWheel.setAdapter(new RegionNames(districts, 2));
        districtWheel.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // Nothing is reported when there are no provinces, but the dialog still closes.
        if (onRegionSelectedListener != null && !provinces.isEmpty()) {
            onRegionSelectedListener.onRegionSelected(provinces.get(provinceWheel.getCurrentItem()),
                    cities.isEmpty() ? null : cities.get(cityWheel.getCurrentItem()),
                    districts.isEmpty() ? null : districts.get(districtWheel.getCurrentItem()));
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on each view teardown, matching the helper created in each onCreateView.
        regionDBUtil.closeDB();
    }

    /** Names of one level: 0 province, 1 city, 2 district. */
    private static class RegionNames implements WheelAdapter {
        private List<Region> regions;
        private int level;

        /**
         * level selects which Region field is shown: province for 0, city for 1, and district for
         * any other value.
         */
        RegionNames(List<Region> regions, int level) {
            this.regions = regions;
            this.level = level;
        }

        @Override
        public int getItemsCount() {
            return regions.size();
        }

        @Override
        public String getItem(int index) {
            Region r = regions.get(index);
            return level == 0 ? r.province : level == 1 ? r.city : r.district;
        }

        @Override
        public int getMaximumLength() {
            // The length of the longest name in characters. For example, names of 2 and 3
            // characters give 3, and an empty list gives 0.
            int max = 0;
            for (int i = 0; i < regions.size(); i++) {
                max = Math.max(max, getItem(i).length());
            }
            return max;
        }
    }
}
