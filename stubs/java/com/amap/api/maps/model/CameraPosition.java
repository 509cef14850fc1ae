/*
 * Stand-in for the AMap SDK's camera position (no registry serves that SDK): the centre and zoom
 * of the stand-in map.
 */
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
