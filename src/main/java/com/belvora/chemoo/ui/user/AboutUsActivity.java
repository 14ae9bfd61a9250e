/*
 * Shows the about page: once the view is built it sets a back icon and the title, then reads the
 * installed package's version name and shows it as "版本 " followed by that name.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends TitleActivity {

	private TextView versionTv;

	@Override
	protected int getContentResId() {
		return R.layout.activity_about_us;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("关于我们");
		versionTv = findView(R.id.about_version);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package manager cannot find the app's own package, the version text keeps
			// whatever the layout gave it and only a stack trace is printed.
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onViewClick(View v) {
	}
}
