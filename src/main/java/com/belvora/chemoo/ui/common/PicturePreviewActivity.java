/*
 * Lets the user page through a list of image paths and delete entries, then returns the edited
 * list. The list comes from the intent (empty if absent), and onPageSelected keeps curPosition on
 * the visible page. Delete removes that entry and refreshes the adapter; deleting the last
 * remaining entry also ends the screen. Exit, that final delete, and back all go through
 * completeEdit, which returns the current list under "imgPaths" with RESULT_OK.
 */
package com.belvora.chemoo.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.common.adapter.PicturePreviewAdapter;

import java.util.ArrayList;

public class PicturePreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	private Button exitBtn;

	private Button deleteBtn;

	private PicturePreviewAdapter picturePreviewAdapter;

	private ArrayList<String> paths;

	private boolean isRemoved;

	private int curPosition;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_picture_preview;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		viewPager = (ViewPager) findView(R.id.vp_picture_preview);
		exitBtn = (Button) findView(R.id.picture_preview_exit);
		deleteBtn = (Button) findView(R.id.picture_preview_del);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		paths = intent.getStringArrayListExtra("imgPaths");
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		// Start page index, defaulting to the first; it is updated only when the pager reports a
		// page selection.
		curPosition = intent.getIntExtra("key_item_index", 0);

		picturePreviewAdapter = new PicturePreviewAdapter(this, paths);
		viewPager.setAdapter(picturePreviewAdapter);
		viewPager.setCurrentItem(curPosition);
	}

	@Override
	protected void setListener() {
		viewPager.setOnPageChangeListener(this);
		exitBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.picture_preview_exit :
				completeEdit();
				break;
			case R.id.picture_preview_del :
				// With one entry left, removing it leaves an empty list, which is returned
				// straight away.
				if (paths.size() <= 1) {
					paths.remove(curPosition);
					picturePreviewAdapter.notifyDataSetChanged();
					completeEdit();
				} else {
					paths.remove(curPosition);
					picturePreviewAdapter.notifyDataSetChanged();
				}
				break;

			default :
				break;
		}
	}

	private void completeEdit() {
		// The caller receives the whole remaining list under the same key it sent, so it can
		// replace its own list.
		Intent data = new Intent();
		data.putStringArrayListExtra("imgPaths", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		curPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onBackPressed() {
		// The result is set and finish requested before the default back handling runs, so back
		// never discards the edits.
		completeEdit();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pager's page views and the field reference once the activity is destroyed.
		viewPager.removeAllViews();
		viewPager = null;
	}

}
