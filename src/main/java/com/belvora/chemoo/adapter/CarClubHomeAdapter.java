/*
 * Fills the rows of the car-club list from a list of clubs. Each row view is built once with a
 * holder of its child views and then reused as the list scrolls. On every bind the row gets the
 * club's picture through the shared image loader, its name, its text and a member count.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.CarBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Clubs of the car-club home: picture, name, introduction and member count.
 */
public class CarClubHomeAdapter extends BaseAdapter {

    private Context context;
    private List<CarBean.CarClub> list;

    public CarClubHomeAdapter(Context context, List<CarBean.CarClub> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list without refreshing the view; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setResult(List<CarBean.CarClub> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be created before any data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public CarBean.CarClub getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and stores its views in a holder tag. A recycled row takes
        // the holder back from its tag, so findViewById runs only once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_car_club_home, null);
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBean.CarClub club = getItem(position);
        ImageLoader.getInstance().displayImage(club.getPicture(), holder.iv_picture, CheMaHeApp.getPhotoOption());
        holder.tv_name.setText(club.getName());
        holder.tv_content.setText(club.getContent());
        // A count of 12 shows as "12成员".
        holder.tv_count.setText(club.getCount() + "成员");
        return convertView;
    }

    class ViewHolder {
        ImageView iv_picture;
        TextView tv_name, tv_content, tv_count;
    }
}
