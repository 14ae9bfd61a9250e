package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;

/**
 * Only the "photo" extra is kept; the thumbnail extra is read and dropped.
 */
public class PhotoActivity extends BaseActivity {
	Uri mUri;
	Uri mDownloaded;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_photo;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {

	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		// Both extras may be absent, leaving mUri null.
		Uri uri = getIntent().getParcelableExtra("photo");
		Uri thumbnail = getIntent().getParcelableExtra("thumbnail");
		mUri = uri;

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onViewClick(View v) {

	}
}
