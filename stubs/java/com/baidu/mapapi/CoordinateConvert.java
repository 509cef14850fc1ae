/*
 * Stand-in for the Baidu map SDK's coordinate converter (no registry serves that SDK). It computes
 * the conversions for real with the published offset formulas: WGS-84 (GPS) to GCJ-02 (the
 * Chinese national offset, applied inside China only), and GCJ-02 to BD-09 (Baidu's own offset).
 * Results travel in a Bundle, as the app expects, and bundleDecode turns one back into a GeoPoint.
 */
package com.baidu.mapapi;

import android.os.Bundle;

public final class CoordinateConvert {

    private static final String LAT = "lat_e6";
    private static final String LON = "lon_e6";
    private static final double A = 6378245.0;              // Krasovsky 1940 semi-major axis
    private static final double EE = 0.00669342162296594323; // its eccentricity squared
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordinateConvert() {
    }

    public static Bundle fromWgs84ToBaidu(GeoPoint p) {
        double[] gcj = wgsToGcj(p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6);
        double[] bd = gcjToBd(gcj[0], gcj[1]);
        return encode(bd[0], bd[1]);
    }

    public static Bundle fromGcjToBaidu(GeoPoint p) {
        double[] bd = gcjToBd(p.getLatitudeE6() / 1e6, p.getLongitudeE6() / 1e6);
        return encode(bd[0], bd[1]);
    }

    public static GeoPoint bundleDecode(Bundle b) {
        return new GeoPoint(b.getInt(LAT), b.getInt(LON));
    }

    private static Bundle encode(double lat, double lon) {
        Bundle b = new Bundle();
        b.putInt(LAT, (int) Math.round(lat * 1e6));
        b.putInt(LON, (int) Math.round(lon * 1e6));
        return b;
    }

    static double[] gcjToBd(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double[] wgsToGcj(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lat, lon}; // outside China no offset applies
        }
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + waves(x, y, 160.0, 320.0);
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + waves(x, x, 150.0, 300.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {lat + dLat, lon + dLon};
    }

    // the sine terms of the offset: x is the longitude from 105 E, v the argument of the last two
    // terms (latitude from 35 N for the latitude offset, x again for the longitude offset)
    private static double waves(double x, double v, double a, double b) {
        double pv = Math.PI * v;
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(pv) + 40.0 * Math.sin(pv / 3.0)) * 2.0 / 3.0
                + (a * Math.sin(pv / 12.0) + b * Math.sin(pv / 30.0)) * 2.0 / 3.0;
    }
}
