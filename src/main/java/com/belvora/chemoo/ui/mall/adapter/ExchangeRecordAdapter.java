/*
 * Binds each exchange record to a row of the mall's exchange list. A row shows the gift name, the
 * gold count followed by the gold unit, and the creation time formatted by
 * TimeFormater.formatWithMin. Rows are recycled through a view holder stored as the view's tag.
 */
package com.belvora.chemoo.ui.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.vo.ExchangeRecord;

import java.util.List;

/**
 * Exchange records of the gold mall: gift, gold paid and date.
 */
public class ExchangeRecordAdapter extends BaseAdapter {

	private Context context;
	private List<ExchangeRecord> records;

	public ExchangeRecordAdapter(Context context, List<ExchangeRecord> records) {
		this.context = context;
		// The list is kept by reference, so changes the caller makes to it show once the adapter
		// is notified.
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return records == null ? 0 : records.size();
	}

	@Override
	public ExchangeRecord getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its views; a recycled row gets them back from its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_exchange_record, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.exchange_gift_name);
			holder.goldTv = (TextView) convertView.findViewById(R.id.exchange_gold_count);
			holder.timeTv = (TextView) convertView.findViewById(R.id.exchange_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExchangeRecord record = getItem(position);
		holder.nameTv.setText(record.getGiftName());
		holder.goldTv.setText(record.getGoldCount() + "金币");
		holder.timeTv.setText(TimeFormater.formatWithMin(record.getCreateTime()));
		return convertView;
	}

	private final class ViewHolder {
		private TextView nameTv;
		private TextView goldTv;
		private TextView timeTv;
	}
}
