/*
 * Shows a list of car brands loaded from a server, sorted by the first pinyin letter of each name,
 * with a letter side bar that jumps to the matching section. Tapping a brand stores its id, name
 * and picture in this activity's fields and opens a right-hand drawer. Opening the drawer puts a
 * fresh RightFragment into it, given the "type" extra. The fragment reports the final choice
 * through process, which returns it as the activity result and finishes. The drawer is locked
 * closed except between a brand tap and the drawer closing again.
 */
package com.belvora.chemoo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.CommonAPI;
import com.belvora.chemoo.bean.CarTypeBean;
import com.belvora.chemoo.fragment.RightFragment;
import com.belvora.chemoo.sortlist.CarModel;
import com.belvora.chemoo.sortlist.CharacterParser;
import com.belvora.chemoo.sortlist.PinyinComparator;
import com.belvora.chemoo.widget.SideBar;
import com.belvora.chemoo.sortlist.SortAdapter;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.GsonUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择品牌
 */
public class SelectBrandActivity extends BaseActivity implements RightFragment.FragmentInteraction {

	/**
	 * Held as a field so the response handler in initData can pass the activity to the adapter,
	 * where a bare this would be the handler.
	 */
	private Context context = this;
	private ImageView iv_back;

	private String infoid;// 品牌ID
	private String carBrand;// 品牌名称
	private String carPicture;// 品牌图片

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private CharacterParser characterParser;
	private List<CarModel> SourceDateList;
	private CarTypeBean bean;
	private TextView tv_title;
	private PinyinComparator pinyinComparator;

	GridView grid_car_type;
	// 车款
	private List<CarTypeBean.Car> carlist;

	private DrawerLayout mDrawerLayout;
	private int iscyh = 0;
	/**
	 * Defaults to 1 when the launching intent has no "type" extra, and is handed unchanged to each
	 * drawer fragment.
	 */
	private int type = 1;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_select_car;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		// Dismissed only in onFinish of the brand request, so the spinner covers the whole load
		// whether it succeeds or fails.
		progress.show();
		type = getIntent().getIntExtra("type", 1);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择品牌");

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter == null) {
					// Before the brand request succeeds there is no adapter, so touches on the
					// side bar are ignored.
					return;
				}
				// Only the first character of the touched letter is used; -1 means no brand falls
				// under that letter, so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The three values are saved before the drawer opens, so they are already set when
				// onDrawerOpened builds the fragment and through the public getters.
				String idid = ((CarModel) adapter.getItem(position)).getInfoid();
				setInfoid(idid);
				setCarBrand(((CarModel) adapter.getItem(position)).getName());
				setCarPicture(((CarModel) adapter.getItem(position)).getIcon_url());
				// Unlocking after opening lets the user swipe the drawer shut; onDrawerClosed
				// locks it again.
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
			}
		});

		// 抽屉
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_main_layout);
		// Locked closed at start, so the drawer cannot be swiped open before a brand has been
		// tapped.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Each opening replaces whatever fragment was in id_right_menu with a new one, so
				// nothing from an earlier opening is kept.
				RightFragment fragment = new RightFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", type);
				fragment.setArguments(bundle);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.id_right_menu, fragment);
				fragmentTransaction.commit();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});

	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// On failure only the exception text is shown and the list stays empty; on success the
		// list and adapter are rebuilt from the whole response.
		CommonAPI.get(this, "http://www.carclub.example/choose/getnewcar", new ResponseHandler() {
			@Override
			public void onFailure(String responseString, String exceptionString) {
				T.showMsgL(getApplicationContext(), exceptionString);
			}

			@Override
			public void onSuccess(String responseString) {
				bean = GsonUtil.GsonToBean(responseString, CarTypeBean.class);
				SourceDateList = fillData(bean);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				// The adapter is built only after sorting, so its positions, and the section
				// lookups used by the side bar, follow the sorted order.
				adapter = new SortAdapter(context, SourceDateList);
				sortListView.setAdapter(adapter);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progress.dismiss();
			}
		});
	}

	/**
	 * 为ListView填充数据
	 */
	private List<CarModel> fillData(CarTypeBean bean) {

		List<CarModel> mSortList = new ArrayList<>();
		// Builds one CarModel per entry, keeping the server order; sorting happens afterwards in
		// onSuccess.
		for (int i = 0; i < bean.getData().size(); i++) {
			CarTypeBean.Data data = bean.getData().get(i);
			CarModel sortModel = new CarModel();
			sortModel.setIcon_url(data.getIcon_url());
			sortModel.setName(data.getName());
			sortModel.setInfoid(data.getInfoid());
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(data.getName()).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// The key is the uppercased first pinyin character; for example a spelling
				// starting with "a" gives "A", while one starting with a digit gives "#".
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);

	}

	@Override
	protected void onViewClick(View v) {
		// Only the back arrow is handled; any other clicked id does nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarPicture() {
		return carPicture;
	}

	public void setCarPicture(String carPicture) {
		this.carPicture = carPicture;
	}

	/**
	 * Called by the drawer fragment; str is returned as "cartype" and str2 as "infoid", and the
	 * carBrand parameter hides the field, so the returned brand is the fragment's value. The
	 * caller receives result code 0.
	 */
	@Override
	public void process(String str, String str2, String carBrand) {
		// 返回车型
		Intent mIntent = new Intent();
		mIntent.putExtra("cartype", str);
		mIntent.putExtra("infoid", str2);
		mIntent.putExtra("carBrand", carBrand);
		setResult(0, mIntent);
		finish();
	}
}
