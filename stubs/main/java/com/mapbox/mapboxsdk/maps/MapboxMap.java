// Stand-in for the Mapbox Maps SDK's MapboxMap: keeps the camera and the annotations as state,
// applies camera updates at once (animations included) and tells the MapView's camera listeners;
// no rendering.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and a list of annotations. Every camera call goes through applyCamera, which
 * clamps the zoom between 0 and the max zoom preference, then notifies the MapView's listeners
 * with the animated flag.
 */
public final class MapboxMap {
    private static final double MIN_ZOOM = 0;
    private static final double MAX_ZOOM = 25.5;

    private final MapView mapView;
    private final Projection projection;
    private final UiSettings uiSettings;
    private final List<Annotation> annotations = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private double maxZoom = MAX_ZOOM;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
        this.uiSettings = new UiSettings(mapView);
    }

    /** The style counts as loaded at once; the callback comes on the main looper. */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        // The uri is ignored and nothing is fetched, whereas the real map loads its style from it.
        mapView.postOnMain(() -> callback.onStyleLoaded(new Style()));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public double getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public double getMaxZoomLevel() {
        return maxZoom;
    }

    public void setMaxZoomPreference(double maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, false);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update, true);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        // durationMs is ignored, so the camera jumps at once instead of animating over that time.
        applyCamera(update, true);
    }

    public void easeCamera(CameraUpdate update, int durationMs) {
        applyCamera(update, true);
    }

    /** An update without a target or with a NaN zoom (e.g. bounds fitted into an unsized view) is ignored. */
    private void applyCamera(CameraUpdate update, boolean animated) {
        CameraPosition position = update.getCameraPosition(this);
        if (position.target == null || Double.isNaN(position.zoom)) {
            return;
        }
        double zoom = MathUtils.clamp(position.zoom, MIN_ZOOM, maxZoom);
        cameraPosition = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        mapView.onCameraChanged(animated);
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        annotations.add(marker);
        return marker;
    }

    public List<Marker> addMarkers(List<MarkerOptions> markerOptionsList) {
        List<Marker> markers = new ArrayList<>();
        for (MarkerOptions markerOptions : markerOptionsList) {
            markers.add(addMarker(markerOptions));
        }
        return markers;
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        Polyline polyline = polylineOptions.getPolyline();
        annotations.add(polyline);
        return polyline;
    }

    public void removeMarker(Marker marker) {
        annotations.remove(marker);
    }

    public void removePolyline(Polyline polyline) {
        annotations.remove(polyline);
    }

    public void removeAnnotations(List<? extends Annotation> annotationList) {
        annotations.removeAll(annotationList);
    }

    public void clear() {
        annotations.clear();
    }
}
