/*
 * Fills the list of events from Party objects. Each row shows the picture, the topic, the start
 * time formatted to the minute and the organiser's nickname. Row views are reused through a
 * holder, and this adapter sets no click listener on them.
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
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.vo.Party;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Activity rows: picture, topic, start time and organiser. Taps are handled by the list's owner.
 */
public class HdAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set only in the constructor; with no setter, new data needs a new adapter.
     */
    private List<Party> list;

    public HdAdapter(Context context, List<Party> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list instead of an error.
        return list == null ? 0 : list.size();
    }

    @Override
    public Party getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first bind of a row view inflates it and caches its four child views in the tag.
        // Later binds reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_hd, null);
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Party party = getItem(position);
        ImageLoader.getInstance().displayImage(party.getPicture(), holder.iv_picture, CheMaHeApp.getPhotoOption());
        holder.tv_topic.setText(party.getTopic());
        // The start time goes through the same minute-level formatter as the other record lists.
        holder.tv_time.setText(TimeFormater.formatWithMin(party.getBeginTime()));
        holder.tv_name.setText(party.getFounderNickname());
        return convertView;
    }

    class ViewHolder {
        ImageView iv_picture;
        TextView tv_topic, tv_time, tv_name;
    }
}
