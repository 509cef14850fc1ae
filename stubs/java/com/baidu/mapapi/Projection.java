/*
 * Stand-in for the Baidu map SDK's projection (no registry serves that SDK): converts between
 * GeoPoints and pixels of the MapView with a spherical Mercator projection around the
 * controller's centre, 256 pixels for the world at zoom 0, doubling with each level.
 */
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {

    private final MapView view;

    Projection(MapView view) {
        this.view = view;
    }

    public Point toPixels(GeoPoint p, Point out) {
        double scale = scale();
        double[] c = world(view.getController().getCenter());
        double[] w = world(p);
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round((w[0] - c[0]) * scale + view.getWidth() / 2.0);
        out.y = (int) Math.round((w[1] - c[1]) * scale + view.getHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double scale = scale();
        double[] c = world(view.getController().getCenter());
        double wx = c[0] + (x - view.getWidth() / 2.0) / scale;
        double wy = c[1] + (y - view.getHeight() / 2.0) / scale;
        double lon = wx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    private double scale() {
        return 256.0 * (1 << view.getController().getZoomLevel());
    }

    // position on the Mercator square, each coordinate from 0 to 1 (y grows southwards)
    private static double[] world(GeoPoint p) {
        double lat = Math.max(-85.05, Math.min(85.05, p.getLatitudeE6() / 1e6));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (p.getLongitudeE6() / 1e6 + 180.0) / 360.0;
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[] {x, y};
    }
}
