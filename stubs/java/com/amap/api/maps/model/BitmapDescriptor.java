/*
 * Stand-in for the AMap SDK's marker icon (no registry serves that SDK): the stand-in map draws
 * nothing, so it holds no bitmap and recycle() has nothing to free.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }

    public void recycle() {
    }
}
