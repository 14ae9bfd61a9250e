// Stand-in for the Baidu location SDK's BDLocation: one location fix (type, coordinates, accuracy, address parts).
package com.baidu.location;

public class BDLocation {

    /** Fix from the network (cell/Wi-Fi) position. */
    public static final int TypeNetWorkLocation = 1;
    /** Fix from satellites. */
    public static final int TypeGpsLocation = 3;
    /** Fix from the offline position data on the device. */
    public static final int TypeOffLineLocation = 4;
    /** The position server failed; the app drops fixes of this type. */
    public static final int TypeServerError = 2;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;
    private final String district;
    private final String street;

    public BDLocation(int locType, double latitude, double longitude, float radius,
                      String city, String district, String street) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    /**
     * Baidu's SDK codes differ (61 GPS, 161 network, 66 offline, 167 server error); compare by
     * constant.
     */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }
}
