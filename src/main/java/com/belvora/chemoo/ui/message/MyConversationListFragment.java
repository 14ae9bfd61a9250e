/*
 * Message tab fragment built on TitleFragment: it inflates the message layout, titles the bar with
 * the message string and puts a contact label on the bar's right side.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleFragment;

public class MyConversationListFragment extends TitleFragment{
	
	private FragmentTransaction bt;
	private Fragment mConversationFragment = null;
	private String imToken;
	
	@Override
	protected int getContentResId() {
		return R.layout.fragment_message; 
	}

	@Override
	protected void initData(Bundle arguments, Bundle savedInstanceState) {
		setTitleText(R.string.message);
		setRigthText(R.string.contact);
		
	}

	@Override
	protected void setListener() {}

	@Override
	protected void onViewClick(View v) {}

	@Override
	protected void onRightClick(View v) {
		// Tapping that right-side label opens ContactsActivity over the host activity.
		Intent intent = new Intent(getActivity(), ContactsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
}
