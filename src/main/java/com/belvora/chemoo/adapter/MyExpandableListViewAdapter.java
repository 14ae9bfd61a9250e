/*
 * Shows the car series of one brand as a two-level list. The groups are the entries of
 * bean.getInfo(), each shown by its title. The children of a group are its serieslist entries,
 * each shown with icon, name and price. Counts treat a null list as empty, while getGroup and
 * getChild index the lists directly, so they are only called for positions inside those counts.
 */
package com.belvora.chemoo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvora.chemoo.CheMaHeApp;
import com.belvora.chemoo.R;
import com.belvora.chemoo.bean.CarBeanSort;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Car series of one brand: a group per title, its models (icon, name, price) as children.
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context context;
    private CarBeanSort bean;

    public MyExpandableListViewAdapter(Context context, CarBeanSort bean) {
        this.context = context;
        this.bean = bean;
    }

    @Override
    public int getGroupCount() {
        // The bean itself must be non-null; only its info list may be null.
        return bean.getInfo() == null ? 0 : bean.getInfo().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CarBeanSort.Info info = getGroup(groupPosition);
        // A group whose serieslist is null shows no children.
        return info.getSerieslist() == null ? 0 : info.getSerieslist().size();
    }

    @Override
    public CarBeanSort.Info getGroup(int groupPosition) {
        // An out-of-range position throws IndexOutOfBoundsException.
        return bean.getInfo().get(groupPosition);
    }

    @Override
    public CarBeanSort.Series getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSerieslist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: the first child of every group has id 0. This is
        // consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they are declared unstable and the list does not rely on them
        // across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows keep no holder; the title view is looked up on every bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_car_series_group, null);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        tv_title.setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_car_series, null);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarBeanSort.Series series = getChild(groupPosition, childPosition);
        // The icon goes through the shared image loader with the app's photo options.
        ImageLoader.getInstance().displayImage(series.getIcon_url(), holder.iv_icon, CheMaHeApp.getPhotoOption());
        holder.tv_name.setText(series.getName());
        // The price is shown as the string it arrives as, with no formatting or currency sign
        // added.
        holder.tv_price.setText(series.getPrice());
        return convertView;
    }

    /**
     * Children must be selectable, or RightFragment's child click listener never fires.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_name, tv_price;
    }
}
