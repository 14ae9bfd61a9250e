/*
 * Fills a grid of goods. It reuses row views through a holder and shows the first picture, the
 * name and the current price of each item. Every cell opens the goods detail screen with the
 * item's id. The list can be replaced or extended for paging.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.activity.GoodsDetailActivity;
import com.belvora.chemoo.bean.GoodsBeanb;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Goods grid: first picture, name and price; a tap opens the goods detail.
 */
public class CheapCarTypeAdapter extends BaseAdapter {

    private Context context;
    private List<GoodsBeanb.Goods> list;

    public CheapCarTypeAdapter(Context context, List<GoodsBeanb.Goods> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Swaps in a new list without refreshing the view; call notifyDataSetChanged afterwards.
     */
    public void setResult(List<GoodsBeanb.Goods> list) {
        this.list = list;
    }

    /**
     * Appends to the current list in place, so the list must be non-null and able to grow. The
     * caller refreshes the view.
     */
    public void add(List<GoodsBeanb.Goods> goods) {
        list.addAll(goods);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GoodsBeanb.Goods getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_cheap_car_type, null);
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
            holder.tv_topic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsBeanb.Goods goods = getItem(position);
        // Only the first picture URL is used. A null or empty list gives null, which leaves the
        // image to the loader's display options.
        String picture = goods.getPicture() == null || goods.getPicture().isEmpty() ? null : goods.getPicture().get(0);
        ImageLoader.getInstance().displayImage(picture, holder.iv_picture, CheMaHeApp.getPhotoOption());
        holder.tv_topic.setText(goods.getTopic());
        holder.tv_price.setText("¥" + goods.getPresentPrice());
        // The listener is set again on every bind, so a recycled cell opens the goods it shows now
        // and not the goods it showed when it was created.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // GoodsDetailActivity reads the id under the "infoid" key.
                intent.putExtra("infoid", goods.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iv_picture;
        TextView tv_topic, tv_price;
    }
}
