/*
 * Stand-in for the Baidu map SDK's map controller (no registry serves that SDK): the centre and
 * zoom level of the stand-in map, as plain state (an animated move lands at once).
 */
package com.baidu.mapapi;

public class MapController {

    private final MapView view;
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 12;

    MapController(MapView view) {
        this.view = view;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        center = point;
        view.changed();
    }

    public int setZoom(int level) {
        zoom = Math.max(3, Math.min(19, level));
        view.changed();
        return zoom;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }
}
