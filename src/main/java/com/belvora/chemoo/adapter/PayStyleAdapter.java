/*
 * Lists the payment methods with a check box each. The checked state lives in a static map from
 * position to flag, which the owning screen reads and changes through getIsSelected. Every bind
 * sets each box from that map.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvora.chemoo.R;

import java.util.HashMap;

/**
 * The four ways to pay, in the order OrderActivity numbers them (0 Alipay, 1 WeChat, 2 balance,
 * 3 gold), each with a check box. The checked state is kept in a static map by position.
 */
public class PayStyleAdapter extends BaseAdapter {

    private static final String[] STYLES = {"支付宝支付", "微信支付", "余额支付", "金币支付"};
    /**
     * Static, so every instance and every caller shares one map.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    private Context context;

    public PayStyleAdapter(Context context) {
        this.context = context;
        // Each new adapter resets all four entries to false, which also clears any choice made
        // through an earlier instance.
        for (int i = 0; i < STYLES.length; i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Hands out the live map itself. Callers change entries in place and then refresh the list to
     * see the boxes change.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return STYLES.length;
    }

    @Override
    public String getItem(int position) {
        return STYLES[position];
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
            convertView = View.inflate(context, R.layout.item_pay_style, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(getItem(position));
        // An entry that is missing or null counts as unchecked instead of failing on unboxing.
        holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_name;
        public CheckBox cb;
    }
}
