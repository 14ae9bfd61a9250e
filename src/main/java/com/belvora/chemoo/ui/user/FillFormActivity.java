/*
 * Generic single-field editor: the caller passes a title, a hint, the starting text and an
 * optional maximum length as extras. When the right title button is tapped, the caller gets the
 * trimmed text back under EXTRA_FORM_CONTENT with RESULT_OK.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;

public class FillFormActivity extends TitleActivity {
	/**
	 * Extra keys shared with callers; EXTRA_FORM_CONTENT carries both the starting text in and the
	 * edited text back.
	 */
	public static String EXTRA_TITLE = "Title";
	public static String EXTRA_FORM_HINT = "FormHint";
	public static String EXTRA_FORM_CONTENT = "FormContent";
	public static String EXTRA_FORM_LENGTH = "FormLength";
	
	private EditText inputEt;
	private int maxLength;
	private String title;
	private String hint;
	private String content;
	
	@Override
	protected int getContentResId() {
		return R.layout.view_edittext;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		inputEt = (EditText) findView(R.id.input_edit);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		setLeftIcon(R.drawable.titlebar_icon_back);
		setRigthText("完成");
		
		// A missing extra gives 0, which leaves the field without a length filter; a value of 20,
		// for example, caps input at 20 characters.
		maxLength = intent.getIntExtra(EXTRA_FORM_LENGTH, 0);
		if(maxLength>0) {
			// setFilters replaces any filters set in the layout rather than adding to them.
			inputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
		
		title = intent.getStringExtra(EXTRA_TITLE);
		setTitleText(title);
		hint = intent.getStringExtra(EXTRA_FORM_HINT);
		inputEt.setHint(hint);
		content = intent.getStringExtra(EXTRA_FORM_CONTENT);
		inputEt.setText(content);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onViewClick(View v) {
		
	}
	
	@Override
	protected void onRightClick(View rigthTv) {
		Intent intent = new Intent();
		// Trimmed before it is returned, so leading and trailing spaces typed by the user are
		// dropped.
		content = inputEt.getText().toString().trim();
		intent.putExtra(EXTRA_FORM_CONTENT, content);
		setResult(RESULT_OK, intent);
		finish();
		super.onRightClick(rigthTv);
	}

}
