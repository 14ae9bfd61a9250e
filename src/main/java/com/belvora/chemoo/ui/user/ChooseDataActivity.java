/*
 * Serves as a shared picker for single-choice profile fields and for a two-step choice of car
 * brand and then model. The TAG extra selects a string array shown through an ArrayAdapter, and
 * the tapped index is returned at once. The tag "car" instead loads the brands, sorts them by
 * pinyin and shows a letter side bar. Tapping a brand starts CarTypeActivity with that brand's
 * models, and onActivityResult adds the brand name and id to the returned model data before
 * passing it on.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.SplashActivity;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.user.adapter.CarAdapter;
import com.belvora.chemoo.util.FileUtil;
import com.belvora.chemoo.util.PinyinComparator;
import com.belvora.chemoo.vo.CarBrandVO;
import com.belvora.chemoo.widget.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择性别、驾龄、车型...
 *
 */
public class ChooseDataActivity extends TitleActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request code that ties the CarTypeActivity result to onActivityResult.
	 */
	private static final int REQUESTCODE_CARTYPE = 1002;
	private ListView mListView;
	private Drawable chosenDrawable;
	private ArrayAdapter<String> arrayAdapter;
	private SideBar mSideBar;
	private TextView letterTv;
	private CarAdapter carAdapter;
	private List<CarBrandVO> carDatas;
	private PinyinComparator pinyinComparator;
	/**
	 * True only in brand mode. It switches onItemClick between returning an index and opening the
	 * model picker.
	 */
	private boolean flag;
	/**
	 * carName and carBrandId are remembered from the tapped brand so they can be added to the
	 * model picker's result.
	 */
	private String carName;
	private long carBrandId;

	@Override
	protected int getContentResId() {
		return R.layout.activity_choose_listview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		mListView = findView(R.id.choose_listview);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		String tag = intent.getStringExtra("TAG");
		if ("sex".equals(tag)) {
			setTitleText("选择性别");
			arrayAdapter = new ArrayAdapter<>(this, R.layout.choose_listitem, R.id.choose_text,
					getResources().getStringArray(R.array.sex));
		} else if ("driveAge".equals(tag)) {
			setTitleText("选择车龄");
			arrayAdapter = new ArrayAdapter<>(this, R.layout.choose_listitem, R.id.choose_text,
					getResources().getStringArray(R.array.carage));
		} else if ("driveStyle".equals(tag)) {
			setTitleText("选择驾驶风格");
			arrayAdapter = new ArrayAdapter<>(this, R.layout.choose_listitem, R.id.choose_text,
					getResources().getStringArray(R.array.driveStyle));
		} else if ("profession".equals(tag)) {
			setTitleText("选择职业");
			arrayAdapter = new ArrayAdapter<>(this, R.layout.choose_listitem, R.id.choose_text,
					getResources().getStringArray(R.array.job));
		} else if ("education".equals(tag)) {
			setTitleText("选择学历");
			arrayAdapter = new ArrayAdapter<>(this, R.layout.choose_listitem, R.id.choose_text,
					getResources().getStringArray(R.array.education));
		} else if ("blood".equals(tag)) {
			setTitleText("选择血型");
			arrayAdapter = new ArrayAdapter<>(this, R.layout.choose_listitem, R.id.choose_text,
					getResources().getStringArray(R.array.blood));
		} else if ("car".equals(tag)) {
			// Brand mode returns early, so arrayAdapter and chosenDrawable stay unset. onItemClick
			// does not use them in this mode because flag is true.
			flag = true;
			setTitleText("选择品牌");
			// initSideBar must run first because it creates pinyinComparator, which initListview
			// sorts with.
			initSideBar();
			initListview();
			return;
		}
		mListView.setAdapter(arrayAdapter);
		chosenDrawable = getResources().getDrawable(R.drawable.chosen);
		chosenDrawable.setBounds(0, 0, chosenDrawable.getMinimumWidth(), chosenDrawable.getMinimumHeight());
	}

	private void initSideBar() {
		mSideBar = findView(R.id.sidebar);
		letterTv = findView(R.id.letter_dialog);
		mSideBar.setTextView(letterTv);
		mSideBar.setVisibility(View.VISIBLE);
		pinyinComparator = new PinyinComparator();
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps the list to the first brand under the touched letter. A result of -1 means
				// no brand starts with that letter, so the list stays where it is.
				int position = carAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});
	}

	private void initListview() {
		carDatas = new ArrayList<>();
		// Copying into a new list lets the sort leave SplashActivity.cars in its own order. When
		// that list is empty, the bundled car_brand.json asset is used instead.
		carDatas.addAll(SplashActivity.cars);
		if (carDatas.size() <= 0) {
			carDatas.addAll(JSON.parseArray(FileUtil.readAssets(this, "car_brand.json"), CarBrandVO.class));
		}
		// Sorting happens before the adapter is built, so section lookups from the side bar match
		// list positions.
		Collections.sort(carDatas, pinyinComparator);
		carAdapter = new CarAdapter(this, carDatas);
		mListView.setAdapter(carAdapter);
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
	}

	@Override
	protected void onLeftClick(View leftTv) {
		super.onLeftClick(leftTv);
	}

	@Override
	protected void onRightClick(View rigthTv) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent resultIntent = new Intent();
		if (flag) {
			carName = carDatas.get(position).getName();
			carBrandId = carDatas.get(position).getId();
			// Models are sent as a Serializable list under the key that CarTypeActivity reads.
			resultIntent.putExtra("carsType", (Serializable) carDatas.get(position).getModels());
			resultIntent.setClass(this, CarTypeActivity.class);
			startActivityForResult(resultIntent, REQUESTCODE_CARTYPE);
		} else {
			// Highlights the tapped row and adds the check mark before the activity closes.
			view.setBackgroundColor(getResources().getColor(R.color.light_gray));
			if (view instanceof ViewGroup) {
				if (((ViewGroup) view).getChildAt(0) instanceof TextView) {
					((TextView) ((ViewGroup) view).getChildAt(0)).setCompoundDrawables(null, null, chosenDrawable, null);
				}

			}
			// Only the position in the chosen array is returned, not the item text.
			resultIntent.putExtra("index", position);
			setResult(RESULT_OK, resultIntent);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, such as the model picker closed with its back icon, leaves
		// this activity open on the brand list.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODE_CARTYPE) {
				String carType = data.getStringExtra("carType");
				// Defaults to -1 if the model result carries no id.
				Long carModelId = data.getLongExtra("carModelId", -1);
				// The model picker's own intent is reused as this result with the brand fields
				// added, so the caller receives carName, carBrandId, carModelId and carType
				// together.
				data.putExtra("carName", carName);
				data.putExtra("carBrandId", carBrandId);
				data.putExtra("carModelId", carModelId);
				data.putExtra("carType", carType);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

}
