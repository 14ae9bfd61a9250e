package com.belvora.chemoo.ui.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.ui.common.adapter.PictureSelectAdapter;
import com.belvora.chemoo.util.L;
import com.belvora.chemoo.util.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择页面
 * 
 */
public class PictureSelectActivity extends TitleActivity implements AdapterView.OnItemClickListener {

	public static final String KEY_EXTRA_SELECTED_PIC_PATH = "selected_pic_path";

	private GridView gridView;

	private PictureSelectAdapter selectAdapter;

	private List<String> picPaths = new ArrayList<String>();

	private ProgressDialog progressDialog;

	private String[] projection = new String[]{MediaStore.Images.Media.DATA};

	private String[] mimeType = new String[]{"image/jpeg", "image/jpg", "image/png", "image/gif"};

	private ArrayList<String> selectResult;

	private final int MSG_QUERY_PHOTO = 0x100;

	/**
	 * Built during activity construction, so both the posted list fill and MSG_QUERY_PHOTO run on
	 * the main thread in the order they were queued.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_QUERY_PHOTO) {
				progressDialog.dismiss();
				selectAdapter.notifyDataSetChanged();
				return true;
			}
			return false;
		}
	});

	@Override
	protected int getContentResId() {
		return R.layout.activity_picture_select;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		setTitleText(R.string.mobile_photo);
		setLeftIcon(R.drawable.titlebar_icon_back);
		gridView = (GridView) findViewById(R.id.pictureselect_grid);
		// The adapter shares the picPaths list itself, so entries added later appear after
		// notifyDataSetChanged.
		selectAdapter = new PictureSelectAdapter(this, picPaths, mRightTv);
		gridView.setAdapter(selectAdapter);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		selectResult = intent.getStringArrayListExtra(KEY_EXTRA_SELECTED_PIC_PATH);
		if (selectResult == null) {
			selectResult = new ArrayList<String>();
		}
		// The initial label shows how many were already chosen, e.g. 3 earlier picks gives
		// "确定(3)".
		setRigthText("确定(" + selectResult.size() + ")");

		progressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				queryPhoto();
				// Sent after queryPhoto has queued its post, so the list is filled before the
				// dialog closes and the grid refreshes.
				handler.sendEmptyMessage(MSG_QUERY_PHOTO);
			}
		}).start();
	}

	@Override
	protected void setListener() {
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		gridView.setOnScrollListener(listener);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
	}

	private void queryPhoto() {

		final List<String> found = new ArrayList<String>();

		// The four placeholders are bound in order to the four entries of mimeType.
		Cursor query = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				"mime_type = ? or mime_type = ? or mime_type = ? or mime_type = ?",
				mimeType, "date_modified DESC");
		if (query != null) {
			while (query.moveToNext()) {
				String path = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (new File(path).exists()) {
					// 图片存在则允许显示
					path = "file://" + path;
					if (selectResult.contains(path)) {
						// 已经添加过的图片不允许重复显示
						continue;
					}

					found.add(path);
				}
			}
			query.close();
		}

		// picPaths is changed on the main thread, where the adapter reads it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < selectResult.size(); i++) {
					picPaths.add(selectResult.get(i));
					// Prior selections take the first positions, so index i marks the same grid
					// cell the path is placed in.
					selectAdapter.initCheckedItem(i, selectResult.get(i));
				}
				picPaths.addAll(found);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PictureSelectAdapter.ViewHolder holder = (PictureSelectAdapter.ViewHolder) view.getTag();
		// Only the cell's checkbox is flipped here, based on the adapter's current checked state
		// for that position.
		if (selectAdapter.isChecked(position)) {
			// 取消勾选
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}

	}

	@Override
	protected void onRightClick(View rigthTv) {
		// Up to 9 checked images are accepted; 10 or more shows a message and keeps the screen
		// open.
		if (selectAdapter.getCheckedCount() > 9) {
			T.showMsgS(PictureSelectActivity.this, "最多选择 9 张图片");
		} else {
			Intent data = new Intent();
			// selectResult is reused as the output list: it is cleared and then refilled by the
			// adapter with the checked paths.
			selectResult.clear();
			selectAdapter.getCheckedItem(selectResult);
			L.d("TTAG", "确认后的图片地址::" + selectResult);
			data.putStringArrayListExtra(KEY_EXTRA_SELECTED_PIC_PATH, selectResult);
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On exit, releases the path list and empties ImageLoader's memory cache of the
		// thumbnails.
		picPaths.clear();
		gridView = null;
		ImageLoader.getInstance().clearMemoryCache();
	}
}
