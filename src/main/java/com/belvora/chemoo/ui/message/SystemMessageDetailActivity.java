/*
 * Shows one system message that SystemMessageActivity passes in under its KEY_EXTRA_MESSAGE extra:
 * initView binds the title, time and content views, then initData reads the message and fills
 * them.
 */
package com.belvora.chemoo.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.ui.base.TitleActivity;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.vo.SystemMessage;

public class SystemMessageDetailActivity extends TitleActivity {
	
	private SystemMessage msg;
	
	private TextView titleTv;
	
	private TextView timeTv;
	
	private TextView contentTv;
	
	@Override
	protected int getContentResId() {
		return R.layout.activity_system_message_detail;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		titleTv = (TextView) findView(R.id.system_message_title);
		timeTv = (TextView) findView(R.id.system_message_time);
		contentTv = (TextView) findView(R.id.system_message_content);
	}

	@Override
	protected void initData(Intent intent, Bundle savedInstanceState) {
		setLeftIcon(R.drawable.titlebar_icon_back);
		setTitleText("消息详情");
		msg = (SystemMessage) intent.getSerializableExtra(SystemMessageActivity.KEY_EXTRA_MESSAGE);
		setData(msg);

	}
	
	/**
	 * Expects a non-null message and views already bound by initView; the creation time is shown
	 * with the pattern yyyy-MM-dd HH:mm:ss, so hours run on a 24-hour clock.
	 */
	private void setData(SystemMessage msg){
		titleTv.setText(msg.getMsgTitle());
		timeTv.setText(TimeFormater.format("yyyy-MM-dd HH:mm:ss", msg.getCreateTime()));
		contentTv.setText(msg.getMsgContent());
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onViewClick(View v) {
		
	}

}
