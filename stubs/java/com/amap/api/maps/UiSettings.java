/*
 * Stand-in for the AMap SDK's map UI settings (no registry serves that SDK): the setters do
 * nothing, since the stand-in map draws no controls.
 */
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
