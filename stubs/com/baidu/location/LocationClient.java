// Stand-in for the Baidu location SDK's LocationClient: no device; start()/requestLocation() deliver one fix, taken
// from system properties (chemoo.location.lat, .lng, .city, .district, .street, .type) with a fixed default in
// Hangzhou, to the listeners registered at that moment, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final double DEFAULT_LAT = 30.2741;
    private static final double DEFAULT_LNG = 120.1551;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    /**
     * The option is kept but ignored: no scan interval, so each start or requestLocation gives one
     * fix.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        deliverFix();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix; does nothing while the client is not started. */
    public void requestLocation() {
        if (started) {
            deliverFix();
        }
    }

    private void deliverFix() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentLocation();
                // A copy, because listeners unregister themselves on their first fix.
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** The configured position: system properties, else a point in Hangzhou. */
    static BDLocation currentLocation() {
        return new BDLocation(
                Integer.getInteger("chemoo.location.type", BDLocation.TypeNetWorkLocation),
                Double.parseDouble(System.getProperty("chemoo.location.lat", String.valueOf(DEFAULT_LAT))),
                Double.parseDouble(System.getProperty("chemoo.location.lng", String.valueOf(DEFAULT_LNG))),
                40f,
                System.getProperty("chemoo.location.city", "杭州市"),
                System.getProperty("chemoo.location.district", "西湖区"),
                System.getProperty("chemoo.location.street", "文三路"));
    }
}
