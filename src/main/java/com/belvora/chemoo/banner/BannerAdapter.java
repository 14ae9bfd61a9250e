/*
 * Supplies the pages of a BannerViewPager. Each page is a new centre-cropped ImageView, and its
 * image comes from the pluggable ImageLoader callback. Clicks go to the listener that the view
 * pager passes in; the click hands over the item of that page.
 */
package com.belvora.chemoo.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a BannerViewPager: one ImageView per banner item, loaded through the given ImageLoader.
 */
public class BannerAdapter extends PagerAdapter {

    private ImageLoader imageLoader;
    private Context context;
    private List<IBannerItem> data = new ArrayList<>();
    private BannerViewPager.OnBannerItemClick<IBannerItem> itemClick;

    public BannerAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * The context must be set here before any page is created, because instantiateItem builds its
     * ImageView from it.
     */
    public void setData(Context context, List<IBannerItem> data) {
        this.context = context;
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Package-private: clients set the listener through BannerViewPager.setBannerItemClick.
     */
    void setBannerItemClick(BannerViewPager.OnBannerItemClick<IBannerItem> itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so a simple identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The item is captured per page, so a click reports the item that was at this position
        // when the page was built.
        final IBannerItem item = data.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null listener is checked at click time, so pages built before a listener was set still
        // report clicks once it is set.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onClick(item);
                }
            }
        });
        container.addView(imageView);
        // The view is added to the container first and only then handed to the loader.
        imageLoader.onDisplayImage(context, imageView, item.ImageUrl());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same ImageView that instantiateItem returned.
        container.removeView((View) object);
    }
}
