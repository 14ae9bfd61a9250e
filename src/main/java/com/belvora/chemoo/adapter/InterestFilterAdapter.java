/*
 * Lists interest names for the club filter and highlights one position. The owner sets the
 * position with setSelection and then refreshes the list.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.InterestBean;

import java.util.List;

/**
 * Interest names of the club filter; the selected one is highlighted.
 */
public class InterestFilterAdapter extends BaseAdapter {

    private Context context;
    private List<InterestBean> list;
    /**
     * -1 until the user picks an interest.
     */
    private int selection = -1;

    public InterestFilterAdapter(Context context, List<InterestBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Refreshes nothing by itself; the owner must call notifyDataSetChanged so the highlight
     * moves.
     */
    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public InterestBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept. The name view is looked up on every bind, which is enough for a row
        // with one view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_interest_filter, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        tv_name.setText(getItem(position).getName());
        // Only the row whose position equals selection is selected, so the initial -1 matches no
        // row and nothing is highlighted.
        tv_name.setSelected(position == selection);
        return convertView;
    }
}
