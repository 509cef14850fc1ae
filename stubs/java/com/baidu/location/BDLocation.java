/*
 * Stand-in for the Baidu location SDK's location fix (no registry serves that SDK): a position in
 * degrees taken from an Android Location, with the provider it came from and its time. No address
 * lookup is done, so the address is null.
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String provider;
    private final long time;

    public BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.getAccuracy();
        provider = location.getProvider();
        time = location.getTime();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getProvider() {
        return provider;
    }

    public long getTime() {
        return time;
    }

    public String getAddrStr() {
        return null;
    }
}
