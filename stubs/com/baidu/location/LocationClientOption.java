// Stand-in for the Baidu location SDK's LocationClientOption: holds the options; the stand-in client does not use them.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * Baidu's SDK also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private boolean openGps;
    private String coorType;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
