/*
 * Fills the list of wallet records for paged loading: setResult replaces the list and add appends
 * the next page. Each row shows the description, the time formatted to the minute and the amount
 * with a sign. Row views are reused through a holder.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.MoneyBean;
import com.belvora.chemoo.util.TimeFormater;

import java.util.List;

/**
 * 钱包明细: what the money was for, when, and the signed amount.
 */
public class QBMingXiAdapter extends BaseAdapter {

    private Context context;
    private List<MoneyBean.Money> list;

    public QBMingXiAdapter(Context context, List<MoneyBean.Money> list) {
        this.context = context;
        this.list = list;
    }

    public void setResult(List<MoneyBean.Money> list) {
        this.list = list;
    }

    /**
     * Appends in place to the current list, which must be non-null and able to grow. The caller
     * refreshes the view afterwards.
     */
    public void add(List<MoneyBean.Money> money) {
        list.addAll(money);
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public MoneyBean.Money getItem(int position) {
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
            convertView = View.inflate(context, R.layout.item_qb_mingxi, null);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoneyBean.Money money = getItem(position);
        holder.tv_content.setText(money.getContent());
        holder.tv_time.setText(TimeFormater.formatWithMin(money.getCreateTime()));
        // Income shows with a plus sign; spending already carries its minus.
        holder.tv_money.setText(money.getMoney() > 0 ? "+" + money.getMoney() : String.valueOf(money.getMoney()));
        return convertView;
    }

    class ViewHolder {
        TextView tv_content, tv_time, tv_money;
    }
}
