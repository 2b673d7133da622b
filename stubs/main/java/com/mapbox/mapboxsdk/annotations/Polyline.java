// Stand-in for the Mapbox Maps SDK's Polyline: points, colour and width kept as state; not drawn.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Annotation {
    final List<LatLng> points = new ArrayList<>();
    int color;
    float width;

    Polyline() {
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
