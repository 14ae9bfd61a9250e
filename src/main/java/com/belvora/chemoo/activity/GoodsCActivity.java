/*
 * Hosts a GoodsRFragment in the main container, passing it the "infoid" and "title" from the
 * launching Intent as string arguments. The layout's switch icon is hidden, and the activity
 * itself handles no clicks.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.fragment.GoodsRFragment;
import com.belvora.chemoo.ui.base.BaseActivity;

public class GoodsCActivity extends BaseActivity {
	private ImageView iv_switch;
	GoodsRFragment fragment;

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_near;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		iv_switch = findView(R.id.iv_switch);
		iv_switch.setVisibility(View.GONE);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		fragment = new GoodsRFragment();
		Bundle bundle = new Bundle();
		// The long extra is turned into a string; a missing id becomes "-1".
		bundle.putString("infoid",
				intent.getLongExtra("infoid", -1) + "");
		bundle.putString("title", intent.getStringExtra("title"));

		fragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Replace removes any fragment already in the container before adding this one.
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onViewClick(View v) {

	}

}
