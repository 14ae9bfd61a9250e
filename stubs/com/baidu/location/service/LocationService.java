// Stand-in for the Baidu demo's LocationService wrapper: one shared LocationClient; start() delivers a fix from the
// configured position (see LocationClient) to the registered listeners.
package com.baidu.location.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {

    private final LocationClient client;
    private LocationClientOption defaultOption;
    private LocationClientOption option;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        this.option = option;
        client.setLocOption(option);
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            defaultOption.setCoorType("bd09ll");
            defaultOption.setOpenGps(true);
        }
        return defaultOption;
    }

    /** The option set last, or the default one when none was set. */
    public LocationClientOption getOption() {
        return option != null ? option : getDefaultLocationClientOption();
    }

    /** Starts the client, or asks for a new fix when it already runs, so every caller gets one. */
    public void start() {
        // The Baidu demo's start() does nothing on a running client; this asks it for a new fix.
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    public void stop() {
        client.stop();
    }
}
