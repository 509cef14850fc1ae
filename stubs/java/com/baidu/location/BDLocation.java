/*
 * Stand-in for the Baidu location SDK's location fix (no registry serves that SDK): a position in
 * degrees taken from an Android Location. No address lookup is done, so the address is null.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;

    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return null;
    }
}
