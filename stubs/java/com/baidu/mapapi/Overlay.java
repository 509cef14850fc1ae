/*
 * Stand-in for the Baidu map SDK's overlay base class (no registry serves that SDK): something
 * the MapView keeps in its list, which may draw on it; onTap is what a real map calls on a touch
 * (the stand-in map is never touched).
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
