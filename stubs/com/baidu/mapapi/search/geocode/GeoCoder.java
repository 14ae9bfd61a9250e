// Stand-in for the Baidu search SDK's GeoCoder: looks a city and an address up in the place table stubs/com/baidu/places.tsv
// (read from the working folder) and answers its point on the main thread; an unknown place answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GeoCoder {

    private static final String PLACES = "stubs/com/baidu/places.tsv";

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(find(option.city, option.address));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Lines of the table: city, address, latitude, longitude, tab-separated; '#' starts a comment. */
    private static LatLng find(String city, String address) {
        try {
            // Matching is exact on both cells, unlike Baidu's service, which also resolves partial
            // or loosely written addresses.
            for (String line : Files.readAllLines(Paths.get(PLACES), StandardCharsets.UTF_8)) {
                String[] cells = line.split("\t");
                if (!line.startsWith("#") && cells.length == 4 && cells[0].equals(city) && cells[1].equals(address)) {
                    return new LatLng(Double.parseDouble(cells[2]), Double.parseDouble(cells[3]));
                }
            }
        } catch (IOException e) {
            // No table: no place is known.
        }
        return null;
    }
}
