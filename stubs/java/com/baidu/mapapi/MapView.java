/*
 * Stand-in for the Baidu map SDK's MapView (no registry serves that SDK). A map is a renderer, so
 * this is a plain FrameLayout that draws no map: it keeps its overlays in a list, its centre and
 * zoom in its controller, and places child views (a popup anchored to a GeoPoint) through the
 * projection of that state. Nothing touches the undrawn map, so the overlays get no taps from it;
 * the zoom-control settings do nothing.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    /** Where a child view sits: at a GeoPoint (or the top left when none), by the given corner. */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int TOP_LEFT = 0;
        public static final int BOTTOM_CENTER = 1;

        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setDrawOverlayWhenZooming(boolean on) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof LayoutParams) || child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int x = 0;
            int y = 0;
            if (lp.point != null) {
                Point p = projection.toPixels(lp.point, null);
                x = p.x;
                y = p.y;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
                x -= w / 2;
                y -= h;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    void changed() {
        requestLayout();
        invalidate();
    }
}
