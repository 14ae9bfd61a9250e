/*
 * Binds each system message to a row showing its title, its content, and the time text that
 * TimeFormater.when makes from the creation time. Rows are inflated once and reused, with their
 * three text views kept in a holder set as the row's tag.
 */
package com.belvora.chemoo.ui.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.vo.SystemMessage;

import java.util.List;

/**
 * System messages: title, content and how long ago it was sent.
 */
public class SystemMessageAdapter extends BaseAdapter {

	private Context context;
	private List<SystemMessage> msgs;

	public SystemMessageAdapter(Context context, List<SystemMessage> msgs) {
		this.context = context;
		// The list is kept by reference, not copied, so the adapter shows whatever the caller's
		// list holds at the next refresh.
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not reached for it.
		return msgs == null ? 0 : msgs.size();
	}

	@Override
	public SystemMessage getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_system_message, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.sys_msg_title);
			holder.contentTv = (TextView) convertView.findViewById(R.id.sys_msg_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.sys_msg_time);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses its holder. Every field is set again below, so nothing from
			// its previous message stays.
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMessage msg = getItem(position);
		holder.titleTv.setText(msg.getMsgTitle());
		holder.contentTv.setText(msg.getMsgContent());
		holder.timeTv.setText(TimeFormater.when(msg.getCreateTime()));
		return convertView;
	}

	private final class ViewHolder {
		private TextView titleTv;
		private TextView contentTv;
		private TextView timeTv;
	}
}
