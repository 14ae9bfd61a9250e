package com.belvora.chemoo.ui.nearby.clusterutil.clustering;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts items on a Baidu map, grouping the ones that lie close together on screen at the current
 * zoom into one cluster marker that shows their count.
 * <p>
 * Each marker carries a bundle: "flag" is false for a single item, whose "data" is the item's
 * getData(); "flag" is true for a cluster, whose "data" is the ArrayList of its items.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener {

    /**
     * Items closer than this on screen (in dp, along both axes) share a marker.
     */
    private static final int CLUSTER_DISTANCE_DP = 60;
    /**
     * The diameter of the cluster badge, in dp.
     */
    private static final int CLUSTER_SIZE_DP = 40;

    private final Context context;
    private final BaiduMap baiduMap;
    private final List<T> items = new ArrayList<T>();
    /**
     * -1 means no clustering has run yet.
     */
    private float clusteredZoom = -1;

    public ClusterManager(Context context, BaiduMap baiduMap) {
        this.context = context;
        this.baiduMap = baiduMap;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Groups the items at the map's current zoom and puts their markers on the map. The map's
     * markers are cleared first: they are all this manager's.
     */
    public void cluster() {
        MapStatus status = baiduMap.getMapStatus();
        clusteredZoom = status.zoom;
        // Web Mercator world width in pixels, e.g. zoom 10 gives 256 × 1024 = 262144. Only the
        // distances between items matter.
        double worldPx = 256 * Math.pow(2, status.zoom);
        // The threshold in pixels, e.g. 60 dp at density 3 gives 180 px.
        double distance = CLUSTER_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

        int size = items.size();
        double[] xs = new double[size];
        double[] ys = new double[size];
        for (int i = 0; i < size; i++) {
            LatLng position = items.get(i).getPosition();
            // Longitude -180..180 maps to 0..worldPx, so longitude 0 lands at worldPx / 2.
            xs[i] = (position.longitude + 180) / 360 * worldPx;
            double sinLat = Math.sin(Math.toRadians(position.latitude));
            // Mercator y grows southward, and latitude 0 lands at worldPx / 2.
            ys[i] = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldPx;
        }

        // Cleared even when there are no items, so an empty list leaves the map with no markers.
        baiduMap.clear();
        boolean[] taken = new boolean[size];
        // Greedy grouping: each item not yet taken starts a cluster. Members are measured against
        // this first item only, inside a square box, so the result depends on item order.
        for (int i = 0; i < size; i++) {
            if (taken[i]) {
                continue;
            }
            // Every item not yet in a cluster and near this one joins it.
            ArrayList<T> cluster = new ArrayList<T>();
            // Starts at i so the first item joins its own cluster. Items before i are already
            // taken.
            for (int j = i; j < size; j++) {
                if (!taken[j] && Math.abs(xs[j] - xs[i]) <= distance && Math.abs(ys[j] - ys[i]) <= distance) {
                    taken[j] = true;
                    cluster.add(items.get(j));
                }
            }
            addMarker(cluster);
        }
    }

    private void addMarker(ArrayList<T> cluster) {
        // The marker sits at the first item's position, not at the centre of the group.
        T first = cluster.get(0);
        Bundle bundle = new Bundle();
        BitmapDescriptor icon;
        if (cluster.size() == 1) {
            bundle.putBoolean("flag", false);
            bundle.putSerializable("data", first.getData());
            icon = first.getBitmapDescriptor();
        } else {
            bundle.putBoolean("flag", true);
            bundle.putSerializable("data", cluster);
            icon = clusterIcon(cluster.size());
        }
        baiduMap.addOverlay(new MarkerOptions().position(first.getPosition()).icon(icon).extraInfo(bundle));
    }

    /**
     * A round badge with the number of items in the cluster.
     */
    private BitmapDescriptor clusterIcon(int count) {
        // 40 dp at density 3 gives 120 px.
        int size = (int) (CLUSTER_SIZE_DP * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        // The ring is size / 16 + 1 wide, e.g. 120 / 16 + 1 = 8 px.
        background.setStroke(size / 16 + 1, Color.WHITE);
        TextView badge = new TextView(context);
        badge.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        badge.setMinWidth(size);
        badge.setMinHeight(size);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(14);
        badge.setText(String.valueOf(count));
        badge.setBackgroundDrawable(background);
        // The badge view is drawn into the marker bitmap.
        return BitmapDescriptorFactory.fromView(badge);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    /**
     * A new zoom changes which items lie close together, so the items are grouped again.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Only a zoom change regroups, since panning keeps items the same distance apart on
        // screen. The float zoom is compared exactly.
        if (status.zoom != clusteredZoom) {
            cluster();
        }
    }
}
