/*
 * Edits one text value for a calling screen. The intent's "title" labels the screen and "key"
 * picks the input limits, and confirming returns the trimmed text as the "value" extra. Empty text
 * or the back button closes without returning data, and key 3 must pass the mobile number check
 * before anything is returned.
 */
package com.belvora.chemoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.BaseActivity;
import com.belvora.chemoo.util.DeviceUtil;
import com.belvora.chemoo.util.T;

public class EditActivity extends BaseActivity {
	private TextView tv_title;
	private EditText editContent;
	private Button btn_confirm;
	private ImageView iv_back;
	/**
	 * resultCode stays 0 for every return; CyhManagerActivity reads "value" without looking at it.
	 */
	private int type, resultCode = 0;
	private String content;
	@Override
	protected int getLayoutResId() {
		return R.layout.edit;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		editContent = (EditText) findViewById(R.id.editContent);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		tv_title.setText(intent.getStringExtra("title"));
		// A missing "key" defaults to 1, the 12-digit numeric case.
		type = intent.getIntExtra("key", 1);
		switch (type) {
		case 1:
			// Key 1 allows at most 12 digits and key 3 at most 11, both with a number keyboard.
			// Keys 2 and 6 only force a single line, and any other key keeps the field as the
			// layout defines it.
			InputFilter[] filters2 = {new InputFilter.LengthFilter(12)}; 
			editContent.setFilters(filters2);  
			editContent.setSingleLine(true);
			editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 2:
			editContent.setSingleLine(true);
			break;
		case 3:
			InputFilter[] filters = {new InputFilter.LengthFilter(11)}; 
			editContent.setFilters(filters);  
			editContent.setSingleLine(true);
			editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 6:
			editContent.setSingleLine(true);
			break;	
		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}
	
	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			content = editContent.getText().toString().trim();
			// The phone check runs only on non-empty text; a failing number shows a toast and
			// keeps the screen open for correction.
			if(!TextUtils.isEmpty(content) && type == 3 && !DeviceUtil.isMobileNO(content)){
				T.showMsgL(getApplicationContext(), "手机号码不合法，请重新输入！");
			}else if (!TextUtils.isEmpty(content)) {
				Intent mIntent = new Intent();
				mIntent.putExtra("value", content);
				setResult(resultCode, mIntent);
				finish();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

}
