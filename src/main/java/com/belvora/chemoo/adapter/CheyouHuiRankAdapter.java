/*
 * Backs a ranked list of car clubs, binding each CheyouHuibean.CheyouHui to a row with a rank
 * number, a round picture, a name and a description. The rank is the row's position, so the order
 * of the list passed in is the ranking. The list is held by reference, and setResult and add
 * change it without refreshing, which leaves notifyDataSetChanged to the caller. Rows are recycled
 * through a ViewHolder stored in the view tag.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.CheyouHuibean;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CheyouHuiRankAdapter extends BaseAdapter {

    private Context context;
    private List<CheyouHuibean.CheyouHui> list;
    protected ImageLoader imageLoader = ImageLoader.getInstance();


    public CheyouHuiRankAdapter(Context context, List<CheyouHuibean.CheyouHui> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 设置资源
     * @param list
     */
    public void setResult(List<CheyouHuibean.CheyouHui> list){
        this.list = list;
    }

    /**
     * 添加数据
     * @param infos
     */
    public void add(List<CheyouHuibean.CheyouHui> infos) {
        list.addAll(infos);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public CheyouHuibean.CheyouHui getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_car_rank,null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            holder.riv_icon = (CircleImageView) convertView.findViewById(R.id.riv_icon);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = getItem(position).getPicture();
        imageLoader.displayImage(url, holder.riv_icon, CheMaHeApp.getPhotoOption());

        holder.tv_name.setText(getItem(position).getName());
        holder.tv_introduce.setText(getItem(position).getContent());

        //设置前三个颜色
        if(position<3){
            // Addition runs left to right, so position 0 gives 1 + "." = "1." and position 3 gives
            // "4."; positions 0 to 2 take the main colour.
            holder.tv_position.setText(position+1+".");
            holder.tv_position.setTextColor(context.getResources().getColor(R.color.main_color));
        }else {
            // Both branches set the number and a colour. A recycled row always gets its own
            // number, and a row once used in the top three loses its highlight here.
            holder.tv_position.setText(position+1+".");
            holder.tv_position.setTextColor(context.getResources().getColor(R.color.text_black_light));
        }
        return convertView;
    }

    class ViewHolder{
        TextView tv_name,tv_introduce,tv_position;
        CircleImageView riv_icon;
    }
}
