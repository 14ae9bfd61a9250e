/*
 * Binds a list of FreeRide records to list rows, one inflated freeride_item layout per ride.
 * getView reuses recycled rows through a ViewHolder kept as the row's tag. It then fills the row
 * from the ride at that position: avatar, nickname, gender icon, founder role, reward icon and
 * text, formatted start time, origin, destination and remark. The myId passed at construction
 * decides whether the delete control shows: it appears only on rides whose founder id equals it.
 * getCount and getItem treat a null list as empty.
 */
package com.belvora.chemoo.ui.discover.freeride.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.util.TimeFormater;
import com.belvora.chemoo.vo.FreeRide;
import com.belvora.chemoo.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FreeRideAdapter extends BaseAdapter {
    private List<FreeRide> rides;
    private LayoutInflater inflater;
    /**
     * Id of the current user; getView compares it with each ride's founder id to decide whether
     * the delete control is visible.
     */
    private long myId;


    public FreeRideAdapter(Context context, List<FreeRide> rides, long myId) {
        this.rides = rides;
        this.myId = myId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return rides == null ? 0 : rides.size();
    }

    @Override
    public Object getItem(int position) {
        return rides == null ? null : rides.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so the same ride can get a different id after the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once. Otherwise the holder saved in the tag already points at
        // them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.freeride_item, parent, false);

            // Most fields sit inside the content sub-layout, so they are looked up from it rather
            // than from the row root.
            View v = convertView.findViewById(R.id.layout_freeride_item_content);
            holder.avatarIv = (CircleImageView) v.findViewById(R.id.freeride_detail_avatar);
            holder.nickTv = (TextView) v.findViewById(R.id.freeride_detail_name);
            holder.sexIv = (ImageView) v.findViewById(R.id.freeride_detail_sex);

            holder.typeTv = (TextView) v.findViewById(R.id.freeride_detail_type);

            holder.hopeImgIv = (ImageView) v.findViewById(R.id.freeride_detail_imgihope);
            holder.hopeTv = (TextView) v.findViewById(R.id.freeride_detail_ihope);

            holder.timeTv = (TextView) v.findViewById(R.id.freeride_detail_time);
            holder.fromTv = (TextView) v.findViewById(R.id.freeride_detail_fromaddress);
            holder.destinationTv = (TextView) v.findViewById(R.id.freeride_detail_destination);
            holder.remarkTv = (TextView) v.findViewById(R.id.freeride_detail_remark);

            holder.operateTv = (TextView) convertView
                    .findViewById(R.id.freeride_item_operate);
            holder.deleteTv = (TextView) convertView
                    .findViewById(R.id.freeride_item_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FreeRide ride = rides.get(position);

        // The avatar loads asynchronously into the possibly recycled ImageView, using the app-wide
        // avatar display options.
        ImageLoader.getInstance().displayImage(
                ride.getFounderAvatar(), holder.avatarIv, CheMaHeApp.getAvatarOption());
        holder.nickTv.setText(ride.getFounderNickname());
        // Only the exact value "M" shows the man icon; any other value, null included, shows the
        // women icon.
        if ("M".equals(ride.getFounderGender())) {
            holder.sexIv.setImageResource(R.drawable.icon_man_small);
        } else {
            holder.sexIv.setImageResource(R.drawable.icon_women_small);
        }

        String type = ride.getFounderType();
        if ("DRIVER".equals(type)) {
            holder.typeTv.setText(R.string.goodDriver);
        } else if ("CUSTOMER".equals(type)) {
            holder.typeTv.setText(R.string.goodPassenger);
        }

        // Each known reward code picks its own icon. hopeTv below is set to the reward content
        // text on every bind.
        String reward = ride.getRewardType();
        if ("MONEY".equals(reward)){
            holder.hopeImgIv.setImageResource(R.drawable.money);
        }else if ("FOOD".equals(reward)){
            holder.hopeImgIv.setImageResource(R.drawable.food);
        }else if ("HUG".equals(reward)){
            holder.hopeImgIv.setImageResource(R.drawable.hug);
        }else if ("NONE".equals(reward)){
            holder.hopeImgIv.setImageResource(R.drawable.smile);
        }else if ("GASOLINE".equals(reward)){
            holder.hopeImgIv.setImageResource(R.drawable.gas);
        }
        holder.hopeTv.setText(ride.getRewardContent());

        // beginTime is turned into display text by TimeFormater before it is shown.
        holder.timeTv.setText(TimeFormater.format(ride.getBeginTime()));
        holder.fromTv.setText(ride.getOriginDesc());
        holder.destinationTv.setText(ride.getDestDesc());

        //发车者备注若没有不需要显示对应的UI
        if (!TextUtils.isEmpty(ride.getRemark())){
            holder.remarkTv.setText(ride.getRemark());
            holder.remarkTv.setVisibility(View.VISIBLE);
        }else {
            // The text is cleared as well as hidden, so a recycled row never keeps an earlier
            // ride's remark.
            holder.remarkTv.setText("");
            holder.remarkTv.setVisibility(View.GONE);
        }

        // Delete is offered only on rides the current user founded. The else branch hides it again
        // on recycled rows that showed it before.
        if (ride.getFounderId() == myId){
            holder.deleteTv.setVisibility(View.VISIBLE);
        }else{
            holder.deleteTv.setVisibility(View.GONE);
        }

        if ("".equals(ride.getStatus())){
            if ("".equals(ride.getStatus())){
                holder.operateTv.setText("满座");
            }else{
                holder.operateTv.setText("已约");
            }
        }else
        if ("".equals(ride.getStatus())){
            holder.operateTv.setText("截止报名");
        }else if ("".equals(ride.getStatus())){
            holder.operateTv.setText("我要搭车");
        }else {
            holder.operateTv.setText("我要接TA");
        }
        return convertView;
    }

    /**
     * Caches the child views of one row. An instance is stored as the row's tag and reused each
     * time that row is recycled, so findViewById runs only when the row is first inflated.
     */
    private final class ViewHolder {
        private CircleImageView avatarIv;
        private TextView nickTv;
        private ImageView sexIv;

        private TextView typeTv;
        //希望得到的酬劳（那个小图片）
        private ImageView hopeImgIv;
        //希望得到的酬劳（文字说明）
        private TextView hopeTv;

        private TextView timeTv;
        private TextView fromTv;
        private TextView destinationTv;
        private TextView remarkTv;

        //这两个视图位于条目根布局，不在内容布局内
        private TextView operateTv;
        private TextView deleteTv;
    }
}
