/*
 * Lets the user pick a province, then a city, then a district from a local region database, using
 * three radio-button tabs with indicator views over one list whose cursor is swapped as the level
 * changes. initView finds the views, initData opens the database and lists the provinces, and
 * setListener wires the tab and list callbacks. Tapping a row fills the shared Region, moves to
 * the next tab and loads that row's children. A row with no children ends the pick, returning the
 * Region under KEY_EXTRA_DATA with RESULT_OK.
 */
package com.belvora.chemoo.ui.common;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.adapter.RegionAdapter;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.RegionDBUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.vo.Region;

public class RegionSelectActivity extends TitleActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Collects the chosen names and ids across levels; picking a higher level blanks the lower
     * fields, so a city or district from an earlier province never survives a new province choice.
     */
    private Region region = new Region();

    private RadioButton provinceBtn;
    private RadioButton cityBtn;
    private RadioButton districtBtn;
    private View provinceIndicator;
    private View cityIndicator;
    private View districtIndicator;

    /**
     * The tab currently shown as active: onCheckedChanged unchecks it and hides its indicator when
     * another tab takes over, and re-checks and re-shows it when a switch is refused.
     */
    private RadioButton lastBtn;
    private View lastIndicator;

    private RegionDBUtil regionDBUtil;
    private RegionAdapter cursorAdapter;
    private Cursor cursor;

    private ListView region_listview;

    private Intent intent;
    public static final String KEY_EXTRA_DATA = "region";
    /**
     * Level the list is showing: 0 province, 1 city, 2 district; onItemClick uses it to decide
     * which Region fields a tapped row fills.
     */
    private int currentType = 0;

    private Drawable chosenDrawable;
    private TextView lastItemView;

    @Override
    protected int getContentResId() {
        return R.layout.activity_region_select;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setLeftIcon(R.drawable.titlebar_icon_back);
        setTitleText(R.string.regionselect);

        provinceBtn = (RadioButton) findView(R.id.region_province);
        cityBtn = (RadioButton) findView(R.id.region_city);
        districtBtn = (RadioButton) findView(R.id.region_district);

        provinceIndicator = findView(R.id.region_indicator_province);
        cityIndicator = findView(R.id.region_indicator_city);
        districtIndicator = findView(R.id.region_indicator_district);

        // The province tab starts as active, matching the province list that initData loads.
        lastBtn = provinceBtn;
        lastIndicator = provinceIndicator;

        region_listview = (ListView) findView(R.id.region_listview);

    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        this.intent = intent;

        regionDBUtil = new RegionDBUtil(this);
        cursor = regionDBUtil.queryAllProvince();

        // The adapter and the check-mark drawable are only created when the province query returns
        // a cursor.
        if (cursor != null) {
            String[] from = {"regionName"};
            // Binds each row's regionName column to the region_name text view of the row layout.
            int[] to = {R.id.region_name};
            cursorAdapter = new RegionAdapter(this,
                    R.layout.region_list_item, cursor, from, to,
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            region_listview.setAdapter(cursorAdapter);
            chosenDrawable = getResources().getDrawable(R.drawable.chosen);
            // Bounds are required because onItemClick uses setCompoundDrawables, which draws
            // nothing for a drawable without bounds.
            chosenDrawable.setBounds(0, 0, chosenDrawable.getMinimumWidth(), chosenDrawable.getMinimumHeight());
        }
    }

    @Override
    protected void setListener() {
        provinceBtn.setOnCheckedChangeListener(this);
        cityBtn.setOnCheckedChangeListener(this);
        districtBtn.setOnCheckedChangeListener(this);
        region_listview.setOnItemClickListener(this);
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked tab acts; the unchecked callbacks caused by the setChecked(false)
        // calls below fall through here.
        if (isChecked) {
            // The old indicator is hidden first; each branch then either shows the new tab's
            // indicator or restores the old one.
            lastIndicator.setVisibility(View.INVISIBLE);

            if (buttonView == provinceBtn) {

                lastBtn.setChecked(false);

                provinceIndicator.setVisibility(View.VISIBLE);

                currentType = 0;

                Cursor pCursor = regionDBUtil.queryAllProvince();
                cursor = cursorAdapter.swapCursor(pCursor);

                lastBtn = provinceBtn;
                lastIndicator = provinceIndicator;
            } else if (buttonView == cityBtn) {
                // Cities are children of the chosen province, so without a province id the check
                // is undone and the previous tab and indicator are put back.
                if (TextUtils.isEmpty(region.provinceId)) {
                    showToast("请选择省份");
                    cityBtn.setChecked(false);

                    lastBtn.setChecked(true);
                    lastIndicator.setVisibility(View.VISIBLE);
                } else {

                    currentType = 1;

                    lastBtn.setChecked(false);

                    cityIndicator.setVisibility(View.VISIBLE);

                    Cursor cCursor = regionDBUtil.queryRegionByParentId(region.provinceId);
                    cursor = cursorAdapter.swapCursor(cCursor);

                    lastBtn = cityBtn;
                    lastIndicator = cityIndicator;
                }
            } else if (buttonView == districtBtn) {

                // The province is tested before the city so the toast names the highest level
                // still missing.
                if (TextUtils.isEmpty(region.provinceId)) {
                    showToast("请选择省份");
                    districtBtn.setChecked(false);
                    lastBtn.setChecked(true);

                    lastIndicator.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(region.cityId)) {
                    showToast("请选择城市");
                    districtBtn.setChecked(false);
                    lastBtn.setChecked(true);

                    lastIndicator.setVisibility(View.VISIBLE);
                } else {

                    currentType = 2;

                    lastBtn.setChecked(false);

                    districtIndicator.setVisibility(View.VISIBLE);

                    // Districts are the children of the chosen city id.
                    Cursor dCursor = regionDBUtil.queryRegionByParentId(region.cityId);
                    cursor = cursorAdapter.swapCursor(dCursor);

                    lastBtn = districtBtn;
                    lastIndicator = districtIndicator;
                }

            }
        }
    }

    private void showToast(String msg) {
        T.showMsgS(this, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Moves the check mark from the previously tapped row view to this one, so at most one row
        // carries it.
        if(view instanceof TextView){
            if(lastItemView != null){
                lastItemView.setCompoundDrawables(null,null,null,null);
            }

            ((TextView) view).setCompoundDrawables(null,null,chosenDrawable,null);
            lastItemView = (TextView)view;
        }

        // CursorAdapter gives the row's _id value here; it becomes the Region id and the parent id
        // for the next query.
        long regionId = cursorAdapter.getItemId(position);
        String regionName = cursorAdapter.getItem(position).toString();

        // For example, tapping a province blanks the city and district fields, resets both tab
        // labels to their defaults, and then checks the city tab, which loads that province's
        // cities.
        if (currentType == 0) {
            region.city = "";
            region.cityId = "";
            region.district = "";
            region.districtId = "";

            provinceBtn.setText(regionName);
            cityBtn.setText(R.string.city);
            districtBtn.setText(R.string.district);

            region.province = regionName;
            region.provinceId = String.valueOf(regionId);

            // Set before cityBtn is checked so the onCheckedChanged that call triggers unchecks
            // and hides the province tab.
            lastBtn = provinceBtn;
            lastIndicator = provinceIndicator;

            cityBtn.setChecked(true);
        } else if (currentType == 1) {
            region.district = "";
            region.districtId = "";

            cityBtn.setText(regionName);
            districtBtn.setText(R.string.district);

            region.city = regionName;
            region.cityId = String.valueOf(regionId);

            lastBtn = cityBtn;
            lastIndicator = cityIndicator;

            districtBtn.setChecked(true);
        } else if (currentType == 2) {
            // The district level has no next tab; the leaf test below normally ends the pick here.
            districtBtn.setText(regionName);

            region.district = regionName;
            region.districtId = String.valueOf(regionId);
        }

        // A tapped row with no children is a leaf, such as a district or a city without districts,
        // and finishes the selection; otherwise its children replace the list.
        Cursor newCursor = regionDBUtil.queryRegionByParentId(String.valueOf(regionId));
        if (newCursor.getCount() == 0) {

            // The launching intent saved in initData carries the result; a new one is made only
            // when there was none.
            if (intent == null) {
                intent = new Intent();
            }
            intent.putExtra(KEY_EXTRA_DATA, region);
            setResult(RESULT_OK, intent);

            L.v(region.toString());
            // This empty cursor was never given to the adapter, so it is closed here.
            newCursor.close();
            finish();
        } else {
            cursor = cursorAdapter.swapCursor(newCursor);

            // The check mark is cleared after 100 ms, once the list shows the child rows, so the
            // reused row view does not mark an unrelated child.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(lastItemView != null){
                        lastItemView.setCompoundDrawables(null,null,null,null);
                    }
                }
            },100);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor and the database helper are released when the screen goes away.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        regionDBUtil.closeDB();
        regionDBUtil = null;
    }
}
