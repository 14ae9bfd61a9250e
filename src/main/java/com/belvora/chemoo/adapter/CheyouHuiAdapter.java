/*
 * Backs a list view of car clubs, binding each CheyouHuibean.CheyouHui to a row with a round
 * picture, name, description and a join icon. Rows are recycled through a ViewHolder kept in the
 * view tag. Pictures load asynchronously through the adapter's ImageLoader instance, using the
 * app's photo options. setResult swaps the list reference and add appends to it; neither refreshes
 * the view, so callers follow them with notifyDataSetChanged.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.CheyouHuibean;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CheyouHuiAdapter extends BaseAdapter {

    private Context context;
    private List<CheyouHuibean.CheyouHui> list;
    /**
     * Obtained once from the loader's process-wide singleton and used for every row's picture.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;


    public CheyouHuiAdapter(Context context, List<CheyouHuibean.CheyouHui> list) {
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
        // Appends into the held list object; passing null would throw from addAll.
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_cyh_car,null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            holder.riv_icon = (CircleImageView) convertView.findViewById(R.id.riv_icon);
            holder.iv_jrcyh = (ImageView) convertView.findViewById(R.id.iv_jrcyh);

            convertView.setTag(holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        String url = getItem(position).getPicture();
        // Called on every bind, so a recycled row replaces the picture left over from its previous
        // position.
        imageLoader.displayImage(url, holder.riv_icon, CheMaHeApp.getPhotoOption());

        holder.tv_name.setText(getItem(position).getName());
        holder.tv_introduce.setText(getItem(position).getContent());

        // The listener is set on every bind; it only shows a short toast with fixed text and does
        // not use the position.
        holder.iv_jrcyh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "jiaru", Toast.LENGTH_SHORT).show();
            }
        });


        return convertView;
    }

    class ViewHolder{
        CircleImageView riv_icon;
        TextView tv_name,tv_introduce;
        ImageView iv_jrcyh;
    }
}
