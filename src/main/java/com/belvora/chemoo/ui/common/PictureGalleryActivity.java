/*
 * Shows a swipeable gallery of image URIs passed in the intent and saves the visible one to a
 * pictures folder. initData reads the list and start index, and the page listener keeps imgUri and
 * the "n / total" counter in step with the current page. Tapping save builds a destination from
 * the URI's last path segment. loadImage reports an already existing file; otherwise it loads the
 * image through ImageLoader while showing the progress dialog. saveImage then copies ImageLoader's
 * disk-cache file on a worker thread, correcting the extension to the detected file type, and
 * reports the outcome through handler as a long toast.
 */
package com.belvora.chemoo.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.Constants;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.ui.common.adapter.PictureGalleryAdapter;
import com.belvora.chemoo.util.FileTypeUtil;
import com.belvora.chemoo.util.FileUtil;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.widget.ProgressDialog;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class PictureGalleryActivity extends BaseActivity {

	private ViewPager viewPager;

	private TextView pageTv;

	private ImageView saveIv;

	private PictureGalleryAdapter adapter;

	private String imgUri;

	private File cacheDir;

	private ArrayList<String> imgpaths;

	private ProgressDialog dialog;

	/**
	 * Message code used by the save worker to hand its result text to the main thread.
	 */
	public static final int MSG_CODE_DOWNLOAD_COMPLETE = 0x200;

	/**
	 * Created during activity construction, so it handles messages on the main thread, where
	 * showing a toast is allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_CODE_DOWNLOAD_COMPLETE:
				T.showMsgL(PictureGalleryActivity.this, msg.obj);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_picture_gallery;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		viewPager = (ViewPager) findViewById(R.id.vp_picture_gallery);
		saveIv = (ImageView) findView(R.id.gallery_save);
		pageTv = (TextView) findView(R.id.gallery_current_page);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		imgpaths = intent.getStringArrayListExtra("imgPaths");
		int position = intent.getIntExtra("key_item_index", 0);
		// A missing or empty list, or a start index past its end, closes the screen before any
		// view state is set.
		if (imgpaths == null || imgpaths.size() == 0 || position >= imgpaths.size()) {
			finish();
			return;
		}
		adapter = new PictureGalleryAdapter(this, imgpaths);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		imgUri = imgpaths.get(position);
		// The counter is 1-based: start index 2 in a list of 5 shows "3 / 5".
		pageTv.setText((position + 1) + " / " + imgpaths.size());

		cacheDir = new File(Constants.CACHE_PICTURE);
		// Creates the save folder up front so the later copy has a parent directory.
		cacheDir.mkdirs();

		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void setListener() {
		viewPager.setOnPageChangeListener(pageListener);
		saveIv.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_save:
			// The destination keeps the URI's last segment including its slash, e.g. a URI ending
			// in /p/abc.jpg gives CACHE_PICTURE + "/abc.jpg"; a URI with no slash does nothing.
			if (imgUri.contains("/")) {
				loadImage(imgUri, Constants.CACHE_PICTURE + imgUri.substring(imgUri.lastIndexOf("/")));
			}
			break;

		default:
			break;
		}
	}

	private void loadImage(final String sourceUri, final String destPath) {
		// Empty source or destination is silently ignored.
		if (TextUtils.isEmpty(sourceUri) || TextUtils.isEmpty(destPath)) {

		} else {
			File file = new File(destPath);
			// An earlier save to the same name short-circuits with a message; the shown path swaps
			// the SDCARD_PICTURES prefix for the standard Pictures directory name.
			if (file.exists()) {
				T.showMsgS(PictureGalleryActivity.this,
						"图片已保存至 " + destPath.replace(Constants.SDCARD_PICTURES, Environment.DIRECTORY_PICTURES));
			} else {
				ImageLoader.getInstance().loadImage(sourceUri, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (!dialog.isShowing()) {
							dialog.show();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						T.showMsgS(PictureGalleryActivity.this, "图片下载失败");
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// Saving needs the image in ImageLoader's disk cache, which only exists
						// once loading has completed.
						saveImage(imageUri, destPath);
					}
				});
			}
		}
	}

	/**
	 * {@link #loadImage(String, String)} 之后，图片缓存在 ImageLoader 本地缓存盘<br>
	 * 之后把本地缓存直接转移到新位置，并设置正确的文件后缀
	 * 
	 * @param imageUri
	 *            缓存源Uri
	 * @param destPath
	 *            目标文件路径
	 */
	private void saveImage(final String imageUri, final String destPath) {
		// Copying runs off the main thread; the worker only touches the UI through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
				// A null result means the image is not in the disk cache, which is reported as a
				// failed download.
				File file = diskCache.get(imageUri);
				Message msg = handler.obtainMessage();
				if (file != null) {
					File destFile = null;
					String type = FileTypeUtil.getFileType(file);
					String tmpPath = destPath;
					if (!TextUtils.isEmpty(type)) {
						if (tmpPath.contains(".")) {
							// The text after the last dot is swapped for the detected type, e.g.
							// ".../abc.jpg" with type png becomes ".../abc.png"; a path without a
							// dot gets ".png" appended, and an undetected type leaves the path
							// unchanged.
							tmpPath = tmpPath.replace(tmpPath.substring(tmpPath.lastIndexOf(".") + 1), type);
						} else {
							tmpPath = tmpPath + "." + type;
						}
					}
					destFile = new File(tmpPath);
					boolean b = FileUtil.copy(file, destFile);
					msg.what = MSG_CODE_DOWNLOAD_COMPLETE;
					if (b) {
						// 扫描本地文件，以保证图片同步到相机的胶片列表
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(destFile);
						intent.setData(uri);
						sendBroadcast(intent);

						msg.obj = "图片已保存至 " + tmpPath.replace(Constants.SDCARD_PICTURES, Environment.DIRECTORY_PICTURES);
					} else {
						msg.obj = "图片下载失败";
					}
				} else {
					msg.obj = "图片下载失败";
				}
				handler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * Keeps imgUri pointing at the visible page so save acts on what the user sees.
	 */
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			pageTv.setText((position + 1) + " / " + imgpaths.size());
			imgUri = imgpaths.get(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
}
