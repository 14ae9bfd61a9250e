/*
 * Shows a two-tab pager. Page 0 holds MomentGZFragment and page 1 holds GoodsRFragment. Each tab
 * title is a TextView whose click moves the pager to its index. The pager's page-change listener
 * then restyles the titles and records the new index in currIndex, so taps and swipes both go
 * through the same styling code.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.adapter.MyFragmentAdapter;
import com.belvora.chemoo.fragment.GoodsRFragment;
import com.belvora.chemoo.fragment.MomentGZFragment;
import com.belvora.chemoo.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 关注界面
 */
public class AttentionPGActivity extends BaseActivity{
	private TextView tv_recommend, tv_category;
	private ViewPager viewpager;

	private ImageView iv_back;
	/**
	 * Index of the page shown before the latest change; onPageSelected compares against it and
	 * then overwrites it.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int position_one;// 单个水平动画位移

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_attention_pg;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		tv_category = (TextView) findViewById(R.id.tv_category);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		// Marks the first tab as selected before the pager exists, to match setCurrentItem(0) in
		// initData.
		toSetText(tv_recommend, tv_category);

		tv_recommend.setOnClickListener(new MyOnClickListener(0));
		tv_category.setOnClickListener(new MyOnClickListener(1));
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		ArrayList<Fragment> list = new ArrayList<Fragment>();
		MomentGZFragment gzFragment = new MomentGZFragment();
		GoodsRFragment goodsRFragment = new GoodsRFragment();
		list.add(gzFragment);
		list.add(goodsRFragment);
		MyFragmentAdapter momentsAdapter = new MyFragmentAdapter(
				getSupportFragmentManager(), list);
		// A limit of 2 keeps both fragments alive, since there are only two pages.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(momentsAdapter);
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Gives the selected title a bottom black line and a dark text colour, and clears the other
	 * title's background and sets its text to grey.
	 */
	private void toSetText(TextView tvSelected, TextView tvOther) {
		tvSelected.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bottom_black_line));
		tvSelected.setTextColor(getResources().getColor(
				R.color.text_black_light));
		tvOther.setBackgroundDrawable(null);
		tvOther.setTextColor(0xff808080);// 灰色
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				// A sliding animation is built only when moving between the two pages, from offset
				// position_one back to 0 or the other way round.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
				}
				toSetText(tv_recommend, tv_category);
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
				}
				toSetText(tv_category, tv_recommend);
				break;
			default:
				break;
			}
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager page this title selects: 0 for tv_recommend and 1 for tv_category.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}
}
