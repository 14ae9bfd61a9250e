/*
 * Shows at most the first three HotIndex entries as h-by-h squares from item_grid_square, each
 * with a picture and a name. A play icon is overlaid unless type is 1. The cell side is computed
 * once in the constructor from the screen width.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotGridAdapter2 extends BaseAdapter {
    private Context context;
    private List<HotIndexBean.HotIndex> list;
    private int h;
    private int type;

    public HotGridAdapter2(Activity context, int type, List<HotIndexBean.HotIndex> list) {
        this.context = context;
        this.type = type;
        // Three cells share the screen width minus 30dp; for example, 1080px at density 3 gives
        // (1080 - 90) / 3 = 330px.
        h = (ScreenUtil.getScreenW(context) - ScreenUtil.dp2px(context, 30)) / 3;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Limits the grid to three cells; an empty list shows nothing.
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
            view = View.inflate(context, R.layout.item_grid_square, null);
            holder.rl = view.findViewById(R.id.rl);
            holder.iv_play = view.findViewById(R.id.iv_play);
            holder.iv_pic = view.findViewById(R.id.iv_pic);
            holder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only type 1 hides the play icon; any other value shows it, and both branches reset a
        // recycled row.
        if (type == 1) {
            holder.iv_play.setVisibility(View.GONE);
        } else {
            holder.iv_play.setVisibility(View.VISIBLE);
        }
        // New square params are applied on each bind so every cell is h by h.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(h, h);
        holder.rl.setLayoutParams(params);
        holder.tv_name.setText(list.get(i).getName());
        // The picture loads asynchronously into iv_pic using the app's big-photo options.
        ImageLoader.getInstance().displayImage(list.get(i).getPicture(), holder.iv_pic, CheMaHeApp.getBigPhotoOption());
        return view;
    }

    class ViewHolder {
        private RelativeLayout rl;
        private ImageView iv_play;
        private ImageView iv_pic;
        private TextView tv_name;

    }
}
