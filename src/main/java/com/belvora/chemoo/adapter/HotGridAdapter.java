/*
 * Shows at most the first three HotIndex entries as square cells with a circular picture and a
 * name. For any type other than 2, each cell also gets a first, second or third rank badge by
 * position. The cell side is computed once from the screen width so three cells fit across.
 */
package com.belvora.chemoo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.HotIndexBean;
import com.belvora.chemoo.util.ScreenUtil;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotGridAdapter extends BaseAdapter {
    private Context context;
    private List<HotIndexBean.HotIndex> list;
    private int h;
    private int type;


    public HotGridAdapter(Activity context, int type, List<HotIndexBean.HotIndex> list) {
        this.context = context;
        this.type = type;
        this.list = list;
        // Side is (screen width minus 30dp) / 3; for example, a 1080px screen at density 3 gives
        // (1080 - 90) / 3 = 330px.
        h = (ScreenUtil.getScreenW(context) - ScreenUtil.dp2px(context, 30)) / 3;
    }

    @Override
    public int getCount() {
        // Caps the grid at three cells; a shorter list gives fewer cells and an empty list gives
        // none.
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_grid_daren, null);
            holder.rl = view.findViewById(R.id.rl);
            holder.iv_rank = view.findViewById(R.id.iv_rank);
            holder.circleIv = view.findViewById(R.id.cir_head_icon);
            holder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.iv_rank.setVisibility(View.GONE);
        // Type 2 keeps the badge hidden; every other type shows it.
        if (type == 2) {
            // 无名次只显示头像
            holder.iv_rank.setVisibility(View.GONE);
        } else {
            holder.iv_rank.setVisibility(View.VISIBLE);
            // The cases cover positions 0 to 2, which are the only positions the capped count can
            // produce.
            switch (i) {
                case 0:
                    holder.iv_rank.setImageResource(R.drawable.first_icon);
                    break;
                case 1:
                    holder.iv_rank.setImageResource(R.drawable.second_icon);
                    break;
                case 2:
                    holder.iv_rank.setImageResource(R.drawable.third_icon);
                    break;
            }
        }
        // Fresh h-by-h params are set on every bind, so each cell stays square whatever the layout
        // file declares.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, h);
        holder.rl.setLayoutParams(params);
        holder.tv_name.setText(list.get(i).getName());
        // The picture is loaded asynchronously with the app's big-photo display options.
        ImageLoader.getInstance().displayImage(list.get(i).getPicture(), holder.circleIv, CheMaHeApp.getBigPhotoOption());
        return view;
    }

    class ViewHolder {
        private RelativeLayout rl;
        private ImageView iv_rank;
        private CircleImageView circleIv;
        private TextView tv_name;

    }
}
