/*
 * Stand-in for the AMap SDK's Marker (no registry serves that SDK): a point kept in the stand-in
 * map's list, with a title and snippet (the icon is not kept: nothing is drawn); its info window is the app adapter's view, shown in
 * the MapView.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(AMap map, LatLng position, String title, String snippet, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void remove() {
        map.removeMarker(this);
    }
}
