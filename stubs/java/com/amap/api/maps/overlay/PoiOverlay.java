/*
 * Stand-in for the AMap SDK's POI overlay (no registry serves that SDK): one marker per PoiItem
 * of the list it was given (the list itself, so items added later are drawn too), with the item's
 * title and snippet and the icon getBitmapDescriptor gives for its index.
 */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {

    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<Marker>();

    public PoiOverlay(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    public void addToMap() {
        for (int i = 0; i < pois.size(); i++) {
            PoiItem poi = pois.get(i);
            LatLonPoint p = poi.getLatLonPoint();
            markers.add(map.addMarker(new LatLng(p.getLatitude(), p.getLongitude()), poi.getTitle(),
                    poi.getSnippet(), getBitmapDescriptor(i)));
        }
    }

    public void removeFromMap() {
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
    }

    public PoiItem getPoiItem(int index) {
        return index >= 0 && index < pois.size() ? pois.get(index) : null;
    }

    protected BitmapDescriptor getBitmapDescriptor(int index) {
        return null;
    }
}
