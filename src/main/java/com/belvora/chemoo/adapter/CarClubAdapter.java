/*
 * Backs a list view of car clubs, binding each CarClubBean to a row with a round picture, name,
 * description and member count. It keeps the list reference it is given. setResult replaces that
 * reference and add appends to it without refreshing, so the view updates only after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in each view's tag, and
 * pictures load asynchronously through the shared ImageLoader.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.CarClubBean;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarClubAdapter extends BaseAdapter {

    private List<CarClubBean> list;
    private Context context;

    public CarClubAdapter(Context context, List<CarClubBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 设置资源
     * @param list
     */
    public void setResult(List<CarClubBean> list){
        this.list = list;
    }

    /**
     * 添加数据
     * @param infos
     */
    public void add(List<CarClubBean> infos) {
        list.addAll(infos);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CarClubBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; later binds take them from the tag.
        if(convertView == null){
            holder = new ViewHolder();

            convertView = View.inflate(context,R.layout.item_car_club,null);
            holder.circleIv = (CircleImageView) convertView.findViewById(R.id.cir_iv);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(getItem(position).getName());
        // displayImage is called on every bind, so a recycled row gets the picture for its new
        // position rather than keeping the old one.
        ImageLoader.getInstance().displayImage(list.get(position).getPicture(), holder.circleIv, CheMaHeApp.getBigPhotoOption());
        holder.tv_introduce.setText(getItem(position).getContent());
        // Concatenating the count with a fixed suffix turns it into a String, which also keeps
        // setText from reading the number as a resource id.
        holder.tv_count.setText(getItem(position).getCount()+"成员");

        return convertView;
    }

    class ViewHolder{
        private CircleImageView circleIv;
        private TextView tv_name,tv_introduce,tv_count;
    }
}
