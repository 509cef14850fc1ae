/*
 * Stand-in for the AMap SDK's marker icon (no registry serves that SDK): it names the drawable
 * resource the icon comes from; the stand-in map draws nothing, so it holds no bitmap.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int resId;
    private boolean recycled;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }

    public void recycle() {
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }
}
