// Stand-in for the Mapbox Maps SDK's CameraUpdateFactory: camera updates computed from the map's
// current camera and its Projection; no rendering.
package com.mapbox.mapboxsdk.camera;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.UiSettings;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, current.zoom, current.tilt, current.bearing);
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
        };
    }

    public static CameraUpdate zoomTo(double zoom) {
        return map -> {
            CameraPosition current = map.getCameraPosition();
            return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
        };
    }

    /**
     * Fits the bounds inside the view less the padding (in pixels), north up and flat.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        return map -> {
            Projection projection = map.getProjection();
            UiSettings ui = map.getUiSettings();
            float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
            for (LatLng latLng : bounds.toLatLngs()) {
                PointF p = projection.toScreenLocation(latLng);
                left = Math.min(left, p.x);
                right = Math.max(right, p.x);
                top = Math.min(top, p.y);
                bottom = Math.max(bottom, p.y);
            }
            float scale = Math.min((ui.getWidth() - paddingLeft - paddingRight) / (right - left),
                    (ui.getHeight() - paddingTop - paddingBottom) / (bottom - top));
            // the padding, converted to the current zoom, widens the box; its centre becomes the target
            PointF center = new PointF((left - paddingLeft / scale + right + paddingRight / scale) / 2f,
                    (top - paddingTop / scale + bottom + paddingBottom / scale) / 2f);
            return new CameraPosition(projection.fromScreenLocation(center), projection.calculateZoom(scale), 0, 0);
        };
    }
}
