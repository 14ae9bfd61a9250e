/*
 * Builds a fragment page from a fixed title-bar layout plus a content layout chosen by the
 * subclass, and routes title-bar taps to overridable hooks. initView looks up the bar's three text
 * views, inflates the layout from getContentResId into the root view (cast to LinearLayout), and
 * appends it after the existing children. It then picks up an ErrorView with id android.R.id.empty
 * from that tree, if the base class has not already set one. Each setter makes its bar item
 * visible and registers this fragment as its click listener, so a bar item only reacts to taps
 * after one of them has been called.
 */
package com.belvora.chemoo.ui.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.widget.ErrorView;

/**
 * 带标题的Fragment
 * 
 */
public abstract class TitleFragment extends BaseFragment {

	private View mContentView;

	private RelativeLayout mTitleBar;
	private TextView mTitleTv, mLeftTv, mRightTv;

	@Override
	protected final int getLayoutResId() {
		return R.layout.page_title;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		mTitleBar = (RelativeLayout) findView(R.id.title_bar);
		mTitleTv = (TextView) findView(R.id.title_title_tv);
		mLeftTv = (TextView) findView(R.id.title_left_tv);
		mRightTv = (TextView) findView(R.id.title_right_tv);

		int contentResId = getContentResId();
		LinearLayout container = (LinearLayout) getRootView();
		// Passing the container as parent with attachToRoot false gives the content view
		// LinearLayout layout params from its XML; the view is then added exactly once by the next
		// line.
		mContentView = getActivity().getLayoutInflater().inflate(contentResId, container, false);

		container.addView(mContentView);
		// An errorView already set by the base class is kept; otherwise the content tree is
		// searched, and the reload listener is only attached when one is found.
		if (errorView == null) {
			errorView = (ErrorView) container.findViewById(android.R.id.empty);
			if (errorView != null) {
				errorView.setOnReloadListener(this);
			}
		}
	}

	@Override
	public final void onClick(View v) {
		// The title text view also gets this listener from setTitleText, so its taps fall through
		// to super.onClick.
		if (v.getId() == R.id.title_left_tv) {
			onLeftClick(v);
		} else if (v.getId() == R.id.title_right_tv) {
			onRightClick(v);
		} else {
			super.onClick(v);
		}
	}
	
	protected void onLeftClick(View leftTv) {
	}

	protected void onRightClick(View rigthTv) {
	}

	public void setLeftIcon(int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mLeftTv.setCompoundDrawables(drawable, null, null, null);
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftTv.setOnClickListener(this);
	}

	public void setRigthIcon(int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mRightTv.setCompoundDrawables(null, null, drawable, null);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setOnClickListener(this);
	}

	public void setTitleText(int stringId) {
		setTitleText(getString(stringId));
	}

	public void setTitleText(String text) {
		mTitleTv.setText(text);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setOnClickListener(this);
	}

	public void setLeftText(int stringId) {
		setLeftText(getString(stringId));
	}

	public void setLeftText(String text) {
		mLeftTv.setText(text);
		mLeftTv.setVisibility(View.VISIBLE);
		mLeftTv.setOnClickListener(this);
	}

	public void setRigthText(int stringId) {
		setRigthText(getString(stringId));
	}

	public void setRigthText(String text) {
		mRightTv.setText(text);
		mRightTv.setVisibility(View.VISIBLE);
		mRightTv.setOnClickListener(this);
	}

	/**
	 * Layout inflated into the page below the title bar; it is read once, during initView.
	 */
	protected abstract int getContentResId();

	public final View getContentView() {
		return mContentView;
	}

	public final RelativeLayout getTitleBar() {
		return mTitleBar;
	}

	public final TextView getTitleTv() {
		return mTitleTv;
	}

	public final TextView getLeftTv() {
		return mLeftTv;
	}

	public final TextView getRightTv() {
		return mRightTv;
	}

}
