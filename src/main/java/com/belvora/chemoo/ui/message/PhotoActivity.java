/*
 * Full-screen viewer for one image: it takes the Uri passed under the photo extra and has the
 * shared ImageLoader draw it into the layout's image view using the app's big-photo display
 * options.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoActivity extends BaseActivity {
	Uri mUri;
	Uri mDownloaded;
	private ImageView photoIv;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_photo;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		photoIv = (ImageView) findViewById(R.id.photo_image);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		Uri uri = getIntent().getParcelableExtra("photo");
		Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
		// The Uri is kept in a field so it stays with the activity after initData returns.
		mUri = uri;
		// A missing extra gives a null Uri, which is passed on as a null address instead of
		// calling toString on it.
		ImageLoader.getInstance().displayImage(mUri == null ? null : mUri.toString(), photoIv,
				CheMaHeApp.getBigPhotoOption());
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onViewClick(View v) {

	}
}
