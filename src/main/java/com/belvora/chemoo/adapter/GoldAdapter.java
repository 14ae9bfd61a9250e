/*
 * Fills the list of gold coin records for paged loading: setResult replaces the list and add
 * appends the next page. Each row shows what the coins were for, the time formatted to the minute
 * and the change with a sign.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.GoldBean;
import com.belvora.chemoo.util.TimeFormater;

import java.util.List;

/**
 * Gold coin detail rows: what the coins were for, when, and the signed change.
 */
public class GoldAdapter extends BaseAdapter {

    private Context context;
    private List<GoldBean.Data> list;

    public GoldAdapter(Context context, List<GoldBean.Data> list) {
        this.context = context;
        this.list = list;
    }

    public void setResult(List<GoldBean.Data> list) {
        this.list = list;
    }

    /**
     * Grows the current list in place; it must be non-null and able to grow, and the caller
     * refreshes the view.
     */
    public void add(List<GoldBean.Data> data) {
        list.addAll(data);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public GoldBean.Data getItem(int position) {
        return list.get(position);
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
            convertView = View.inflate(context, R.layout.item_gold, null);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GoldBean.Data data = getItem(position);
        holder.tv_content.setText(data.getContent());
        holder.tv_time.setText(TimeFormater.formatWithMin(data.getCreateTime()));
        // Income shows with a plus sign; spending already carries its minus.
        holder.tv_num.setText(data.getGold() > 0 ? "+" + data.getGold() : String.valueOf(data.getGold()));
        return convertView;
    }

    class ViewHolder {
        TextView tv_content, tv_time, tv_num;
    }
}
