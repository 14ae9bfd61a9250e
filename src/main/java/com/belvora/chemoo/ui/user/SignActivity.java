/*
 * Edits a personal signature. The field is prefilled from the "signcontent" extra, and a counter
 * shows the typed length against 50. Both the title bar's right button and the back key return the
 * text to the caller under "sign" with RESULT_OK.
 */
package com.belvora.chemoo.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.KeyBoardUtil;

/**
 * 个性签名
 */

public class SignActivity extends TitleActivity implements TextWatcher{
	
	private TextView inputCount;
	private EditText signEt;
	private int contentSize;

	@Override
	protected int getContentResId() {
		return R.layout.activity_sign;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText(R.string.signature);
        setRigthText(R.string.finish);
		inputCount = (TextView) findView(R.id.sign_incount);
		signEt = (EditText) findView(R.id.sign_et);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		signEt.setFocusable(true);
		String signature;
		// With a missing or empty extra the field stays blank and the counter keeps its layout
		// text; a 12-character signature shows "12/50".
		if(!TextUtils.isEmpty(intent.getStringExtra("signcontent"))){
			signature = intent.getStringExtra("signcontent");
			signEt.setText(signature);
			contentSize = signature.length();
			inputCount.setText(contentSize+"/50");
		}
		KeyBoardUtil.toggleKeyBoard(this);
	}

	@Override
	protected void setListener() {
		// The activity is its own watcher, and only onTextChanged does any work.
		signEt.addTextChangedListener(this);
	}

	@Override
	protected void onViewClick(View v) {
	}

    @Override
    protected void onRightClick(View rigthTv) {
        Intent data = new Intent();
        // Concatenating with "" turns the Editable into a String extra.
        data.putExtra("sign", ""+signEt.getText());
		setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Uses the whole current text length rather than the changed span, so pasting or deleting
		// a block still gives the exact count.
		int length = s.length();
		inputCount.setText(length+"/50");

	}

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("sign", ""+signEt.getText());
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
}
