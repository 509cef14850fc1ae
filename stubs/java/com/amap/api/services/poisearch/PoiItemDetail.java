/*
 * Stand-in for the AMap search SDK's POI detail (no registry serves that SDK). The app only names
 * the type in a listener it implements; the stand-in search never produces one.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(String poiId, LatLonPoint point, String title, String snippet) {
        super(poiId, point, title, snippet);
    }
}
