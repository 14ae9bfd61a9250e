/*
 * Builds a screen for entering one custom label in code rather than from a layout: getContentResId
 * returns 0, and initView adds a single-line text field and a centred confirm button to the root
 * view. Tapping the button trims the text and shows a toast if it is empty. Otherwise it sends the
 * label with UserAPI.addLabel while the progress dialog is shown. On success the trimmed label
 * goes back to the caller as the "label" extra with RESULT_OK, and the screen closes.
 */
package com.belvora.chemoo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import com.belvora.chemoo.R;
import com.belvora.chemoo.api.UserAPI;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.T;
import com.belvora.chemoo.util.http.ResponseHandler;

public class CustomLableActivity extends TitleActivity {
	private EditText labelEt;
	private Button submitBtn;
	
	@Override
	protected int getContentResId() {
		return 0;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText("自定义标签设置");
		setLeftIcon(R.drawable.titlebar_icon_back);
		
		// 设置label
		labelEt = new EditText(this);
		// These LinearLayout params make the field span the full width and size its height to a
		// single line of text.
		LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labelEt.setLayoutParams(labelParams);
		labelEt.setSingleLine();
		labelEt.setHint("只能六个字喔");
		labelEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		labelEt.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_gray));
		// Padding values are raw pixels, not dp, so the visible padding gets smaller on denser
		// screens.
		labelEt.setPadding(10, 15, 10, 15);
		
		// 提交
		submitBtn = new Button(this);
		LayoutParams  subParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subParams.gravity = Gravity.CENTER;
		// A 50 px top margin separates the button from the label field above it.
		subParams.setMargins(0, 50, 0, 0);
		submitBtn.setLayoutParams(subParams);
		submitBtn.setText("确认");
		submitBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		submitBtn.setTextColor(getResources().getColor(android.R.color.white));
		submitBtn.setBackgroundResource(R.drawable.rounded_corner_red_solid);
		
		
		// Added in this order so the field comes before the button in the root view.
		getRootView().addView(labelEt);
		getRootView().addView(submitBtn);
		
	}
	
	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		
	}

	@Override
	protected void setListener() {
		// The activity itself is the click listener; onViewClick matches the view by identity
		// against submitBtn.
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void onViewClick(View v) {
		if(v==submitBtn) {
			addLabel();
		}
	}


	private void addLabel() {
		// Final so the response callback can put this same trimmed text into the result.
		final String label = labelEt.getText().toString().trim();
		if(TextUtils.isEmpty(label)) {
			T.showMsgL(this, "标签不能为空");
		} else {
			UserAPI.addLabel(this, label, new ResponseHandler() {
				
				@Override
				public void onSuccess(String responseString) {
					// Only the extras and RESULT_OK reach the starting screen through
					// onActivityResult; the label travels under the key "label".
					Intent data = new Intent(CustomLableActivity.this, MyFragment.class);
					data.putExtra("label", label);
					setResult(RESULT_OK, data);
					finish();
				}
				
				@Override
				public void onStart() {
					progress.show();
				}
				
				@Override
				public void onFinish() {
					progress.dismiss();
				}
				
				@Override
				public void onFailure(String responseString, String exceptionString) {
					
				}
			});
		}
	}
	
	
	

}
