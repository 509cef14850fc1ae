/*
 * Stand-in for the Baidu map SDK's overlay base class (no registry serves that SDK): something
 * the MapView keeps in its list, which may draw on it and take taps.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
