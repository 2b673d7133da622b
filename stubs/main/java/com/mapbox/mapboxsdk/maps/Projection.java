// Stand-in for the Mapbox Maps SDK's Projection: Web Mercator (512 dp tiles) around the camera
// target in the MapView's pixels, north up and flat (bearing and tilt are not applied).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private static final double TILE_SIZE = 512;
    private static final double EARTH_RADIUS_M = 6378137;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        return new PointF(
                (float) ((x(location.getLongitude()) - x(camera.target.getLongitude())) * size + mapView.getWidth() / 2.0),
                (float) ((y(location.getLatitude()) - y(camera.target.getLatitude())) * size + mapView.getHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double size = worldSize(camera.zoom);
        double x = x(camera.target.getLongitude()) + (point.x - mapView.getWidth() / 2.0) / size;
        double y = y(camera.target.getLatitude()) + (point.y - mapView.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** The zoom at which distances look minScale times as long as now. */
    public double calculateZoom(float minScale) {
        return mapboxMap.getCameraPosition().zoom + Math.log(minScale) / Math.log(2);
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * EARTH_RADIUS_M / worldSize(mapboxMap.getCameraPosition().zoom);
    }

    /** Width of the whole world in pixels at the zoom. */
    private double worldSize(double zoom) {
        return TILE_SIZE * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
