package com.belvora.chemoo.ui.nearby.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * An item that ClusterManager can put on the map, alone or in a cluster.
 */
public interface ClusterItem {

    /**
     * Where the item is on the map.
     */
    LatLng getPosition();

    /**
     * The icon of the item's marker when it stands alone.
     */
    BitmapDescriptor getBitmapDescriptor();

    /**
     * What a click on the item's marker hands back (the marker bundle's "data").
     */
    Serializable getData();
}
