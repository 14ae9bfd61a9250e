/*
 * Shows at most the first three HotIndex entries as text-only square cells from item_grid_square2.
 * Each cell's background color is fixed by its position, and only the name is bound from the data.
 * The cell side is computed once from the screen width.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.HotIndexBean;
import com.belvora.chemoo.util.ScreenUtil;

import java.util.List;

public class HotGridAdapter3 extends BaseAdapter {
    private Context context;
    private List<HotIndexBean.HotIndex> list;
    private int h;

    public HotGridAdapter3(Activity context, List<HotIndexBean.HotIndex> list) {
        this.context = context;
        // Cell side is (screen width minus 30dp) / 3, so three cells fit across one row.
        h = (ScreenUtil.getScreenW(context) - ScreenUtil.dp2px(context, 30)) / 3;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count is capped at three, which is why the color switch below needs cases only for
        // positions 0 to 2.
        return list.size() < 3 ? list.size() : 3;
    }

    @Override
    public HotIndexBean.HotIndex getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_grid_square2, null);
            holder.rl = view.findViewById(R.id.rl);
            holder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Params are replaced on every bind to keep each cell square at h pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, h);
        holder.rl.setLayoutParams(params);
        // The color depends only on the position, so a recycled cell is always repainted for its
        // new slot.
        switch (i) {
            case 0:
                holder.rl.setBackgroundColor(0xFFF3D6D6);
                break;
            case 1:
                holder.rl.setBackgroundColor(0xFFF7E8C7);
                break;
            case 2:
                holder.rl.setBackgroundColor(0xFFD9F4F8);
                break;
        }

        holder.tv_name.setText(list.get(i).getName());
        return view;
    }

    class ViewHolder {
        private RelativeLayout rl;
        private TextView tv_name;
    }
}
