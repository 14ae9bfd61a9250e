// Stand-in for the Baidu map SDK's Projection: converts screen points to coordinates with a Web Mercator projection
// around the map's current centre and zoom (256 px world at zoom 0), using the map view's size.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        // Plain Web Mercator, not Baidu's own, so points drift from Baidu's.
        double worldPx = 256 * Math.pow(2, status.zoom);
        double centreX = (status.target.longitude + 180) / 360 * worldPx;
        double sinLat = Math.sin(Math.toRadians(status.target.latitude));
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldPx;
        double x = centreX + point.x - map.viewWidth() / 2.0;
        double y = centreY + point.y - map.viewHeight() / 2.0;
        double lng = x / worldPx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldPx))));
        return new LatLng(lat, lng);
    }
}
