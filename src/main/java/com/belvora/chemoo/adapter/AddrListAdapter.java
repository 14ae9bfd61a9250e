/*
 * Feeds a list view with address entries, one row per AddrList.Data showing contact name, phone
 * and a single address line. The adapter keeps a reference to the list it is given. setResult
 * swaps that reference and add appends into it, and neither refreshes the view, so callers follow
 * them with notifyDataSetChanged. getView reuses recycled rows through a ViewHolder stored in each
 * row's tag.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.AddrList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AddrListAdapter extends BaseAdapter {

    private Context context;
    private List<AddrList.Data> list;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * 构造方法
     * @param context
     * @param list
     */
    public AddrListAdapter(Context context, List<AddrList.Data> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 设置资源
     * @param list
     */
    public void setResult(List<AddrList.Data> list){
        // Replaces only the reference and leaves the old list untouched; the view shows the new
        // data only after notifyDataSetChanged.
        this.list = list;
    }

    /**
     * 添加数据
     * @param infos
     */
    public void add(List<AddrList.Data> infos) {
        // Appends into the list object the adapter holds, which is the caller's own list when it
        // came from the constructor or setResult.
        list.addAll(infos);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public AddrList.Data getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift once items are added or the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView == null){
            holder = new ViewHolder();

            convertView = View.inflate(context,R.layout.item_addr,null);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_phone_num = (TextView) convertView.findViewById(R.id.tv_phone_num);
            holder.tv_detail_addr = (TextView) convertView.findViewById(R.id.tv_detail_addr);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddrList.Data addrbean = list.get(position);
        holder.tv_username.setText(addrbean.getLinkman());
        holder.tv_phone_num.setText(addrbean.getPhone());
        // The three parts are joined with no separator, and a null part shows as the text null.
        holder.tv_detail_addr.setText(addrbean.getProvince()+addrbean.getCity()+addrbean.getSupAddress());

        return convertView;
    }

    class ViewHolder{
        TextView tv_username;
        TextView tv_phone_num;
        TextView tv_detail_addr;
    }

}
