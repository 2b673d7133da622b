// Stand-in for the Mapbox Maps SDK's PolylineOptions: builds a Polyline.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Sets fields on one Polyline, which getPolyline returns every time.
 */
public final class PolylineOptions {
    private final Polyline polyline = new Polyline();

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            polyline.points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        polyline.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        polyline.color = color;
        return this;
    }

    public Polyline getPolyline() {
        return polyline;
    }
}
