/*
 * Stand-in for the Baidu map SDK's item overlay (no registry serves that SDK): a list of items
 * that a subclass makes (size and createItem, read by populate), each with a marker drawable. It
 * draws nothing (the map is not rendered); a tap that lands within a marker's bounds at the
 * item's projected pixel calls onTap(index).
 */
package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre is the item's point; returns it. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    /** Reads the items the subclass makes; call it whenever they change. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    public Item getItem(int i) {
        return items.get(i);
    }

    /** The focused item is only drawn raised on a real map, so nothing is kept. */
    public void setFocus(Item item) {
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        Point p = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            Rect r = defaultMarker != null ? defaultMarker.copyBounds() : new Rect();
            r.offset(p.x, p.y);
            if (r.contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
