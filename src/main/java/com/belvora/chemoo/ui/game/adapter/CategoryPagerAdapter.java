/*
 * Splits a list of game categories into pages of up to nine radio buttons, laid out as a
 * three-column grid per page, with selection shared across every page. instantiateItem takes the
 * slice of categories for its page and builds one button per category. It loads each button's icon
 * on a background thread and hands the bitmap back through the handler. Checking a button stores
 * its category, unchecks the button held in the activity's lastButton and takes its place, so at
 * most one button stays checked across pages. The first measured button height sizes the container
 * when the container's height is wrap_content.
 */
package com.belvora.chemoo.ui.game.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.game.GameEntranceActivity;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.vo.GameCategory;
import com.belvora.chemoo.widget.ChallengeChoicePopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends PagerAdapter {

	/**
	 * The page capacity COLUMNS * ROWS (nine) drives the page count, each page's slice and the
	 * container height.
	 */
	public static final int COLUMNS = 3;
	public static final int ROWS = 3;
	private List<GameCategory> categories;
	private GameEntranceActivity activity;
	
	private int screenWidth;
	/**
	 * Plain numbers handed to setMargins, so they are pixels rather than dp.
	 */
	private static final int MARGIN_VERTICAL = 18;
	private static final int MARGIN_HORIZONTAL = 10;
	/**
	 * The selected category: it decides which button starts checked when a page is built, and the
	 * check listener replaces it.
	 */
	private GameCategory myCategory;
	private GameCategory.CategoryType categoryType;
	private ChallengeChoicePopupWindow pop;
	private ImageLoader loader;
	private Handler handler;
	/**
	 * Height of the first button ever measured, kept across pages; it stays 0 until a page has
	 * been built.
	 */
	private int gridChildHeight;
	
	public CategoryPagerAdapter(GameEntranceActivity activity, List<GameCategory> categories, GameCategory myCategory, ChallengeChoicePopupWindow pop, GameCategory.CategoryType categoryType) {
		this.activity = activity;
		this.categories = categories;
		this.myCategory = myCategory;
		this.pop = pop;
		this.categoryType = categoryType;
		screenWidth = ScreenUtil.getScreenW(activity);
		loader = ImageLoader.getInstance();
		handler = new Handler();
	}
	
	@Override
	public int getCount() {
		// Ceiling division by nine: 18 categories give 2 pages, 19 give 3, and an empty list gives
		// 0.
		return categories.size() % (COLUMNS * ROWS) == 0? categories.size() / (COLUMNS * ROWS) : categories.size() / (COLUMNS * ROWS) + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Builds the grid for one page, adds it to the container and returns it as the page key.
	 */
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		//单页宫格布局
		GridLayout gridLayout = new GridLayout(activity);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		gridLayout.setLayoutParams(params);
		gridLayout.setColumnCount(COLUMNS);
		gridLayout.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
		
		//当前页宫格个数
		int pageNum;
		// Every page but the last is full; the last holds the remainder, e.g. 20 categories give
		// the third page 20 - 2 * 9 = 2 cells.
		if (position + 1 < getCount())
			pageNum = COLUMNS * ROWS;
		else
			pageNum = categories.size() - (getCount() - 1) * (COLUMNS * ROWS);
		
		GameCategory prizeGroup = categories.get(position);
		final List<GameCategory> currentCates;
		// The slice is the whole list when it fits one page, from position * 9 to the end on the
		// last page, and exactly nine items otherwise; with 20 categories, page 2 gets items 18
		// and 19.
		currentCates = new ArrayList<>();
		
		//当前页宫格的分类
		if (position + 1 == getCount() && categories.size() <= COLUMNS * ROWS)
			currentCates.addAll(categories);
		else if (position + 1 == getCount() && categories.size() > COLUMNS * ROWS)
			currentCates.addAll(categories.subList(position * (COLUMNS * ROWS), categories.size()));
		else
			currentCates.addAll(categories.subList(position * (COLUMNS * ROWS), (position + 1) * (COLUMNS * ROWS)));
		
		// The 80 px subtracted equals one row's total horizontal margins (20+10, 10+10, 10+20). On
		// a 1080 px screen each button is (1080 - 80) / 3 = 333 px wide.
		final int btnWidth = (screenWidth - 4 * MARGIN_HORIZONTAL * 2) / COLUMNS;
		for (int i = 0; i < pageNum; i++) {
			final GameCategory category = currentCates.get(i);
			final RadioButton cateBtn = new RadioButton(activity);

			params = new GridLayout.LayoutParams();
			params.width = btnWidth;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Outer columns get a double margin on the screen edge, so the row's margins add up to
			// the 80 px subtracted above.
			if (i % COLUMNS == 0)
				params.setMargins(MARGIN_HORIZONTAL * 2, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
			else if (i % COLUMNS == COLUMNS - 1)
				params.setMargins(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL * 2, MARGIN_VERTICAL);
			else
				params.setMargins(MARGIN_HORIZONTAL, MARGIN_VERTICAL, MARGIN_HORIZONTAL, MARGIN_VERTICAL);
			cateBtn.setLayoutParams(params);
			cateBtn.setGravity(Gravity.CENTER);
			cateBtn.setPadding(0, ScreenUtil.dp2px(activity, 8), 0, ScreenUtil.dp2px(activity, 8));
			cateBtn.setTextSize(15);
			cateBtn.setText(category.getParameterValue());
			cateBtn.setTextColor(activity.getResources().getColor(R.color.game_cate_text_selector));
			
			//去除按钮前面的图标
			cateBtn.setButtonDrawable(new ColorDrawable());
			cateBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.game_cate_new_selector));
			int window_density = (int) activity.getResources().getDisplayMetrics().density;
			
			// loadImageSync blocks, so it runs off the calling thread. The handler posts the icon
			// back to the looper of the thread that built the adapter.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final Bitmap bitmap = loader.loadImageSync(category.getImgUrl());
					handler.post(new Runnable() {
						public void run() {
							Drawable icon = new BitmapDrawable(bitmap);
							// setCompoundDrawables draws using the drawable's own bounds, so they
							// must be set; here they are a fixed 100 by 100 px.
							icon.setBounds(0, 0, 100, 100);
							cateBtn.setCompoundDrawables(null, icon, null, null);
						}
					});
					
				}
			}).start();
			
			// Unchecking the previous lastButton fires its own listener with false, which restores
			// that button's text colour.
			cateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						cateBtn.setTextColor(activity.getResources().getColor(R.color.main_white));
						myCategory = category;
						if (activity.lastButton != null)
							activity.lastButton.setChecked(false);
						activity.lastButton = (RadioButton) buttonView;
					} else
						cateBtn.setTextColor(activity.getResources().getColor(R.color.main_color));
				}
			});
			// The listener is attached first, so this setChecked also runs it. The page index is
			// recorded under the common or brand field depending on categoryType.
			if (myCategory != null && myCategory.getId() == category.getId()) {
				cateBtn.setChecked(true);
				if (categoryType == GameCategory.CategoryType.Common) {
					activity.commonCheckedPage = position;
				} else if (categoryType == GameCategory.CategoryType.Brand) {
					activity.brandCheckedPage = position;
				}
					
				activity.lastButton = cateBtn;
			}
			gridLayout.addView(cateBtn);
			// A measure spec of 0 means UNSPECIFIED, so the button reports its natural height
			// before layout.
			cateBtn.measure(0, 0);
			if (gridChildHeight <= 0)
				gridChildHeight = cateBtn.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams containerParams = container.getLayoutParams();
		// This only applies while the height is still wrap_content, so the first page fixes it.
		// For example, a 100 px button gives (100 + 36) * 3 = 408 px.
		if (containerParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
			containerParams.height = (gridChildHeight + 2 * MARGIN_VERTICAL) * ROWS;//容器高度为自适应时按三行宫格的高度设置
		container.addView(gridLayout);
		return gridLayout;
	}

	/**
	 * instantiateItem returned the grid itself, so the key object is the view to remove.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
