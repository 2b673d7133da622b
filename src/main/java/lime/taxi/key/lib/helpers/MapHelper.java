/*
 * Mapbox helpers with three jobs: skipping MapView.onDestroy on a fixed list of device codenames,
 * fitting the camera to lat/lng bounds with padding on each side, and a fixed UI setup for the map
 * controls. BoundsCameraUpdate projects the bounds to screen pixels at the current camera, scales
 * them to fit the padded view, and converts the result back to a center and a clamped zoom.
 */
package lime.taxi.key.lib.helpers;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.utils.MathUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MapHelper {

    // devices excluded from the map view workaround
    static String[] deviceNames = new String[]{
            "ville", "villec2",
            "ASUS_Z007", "ASUS_Z00D", "msm8x25q_i2",
            "C1905",
            "arubaslim",
            "E5823",
            "u0", "P731A20", "t03g",
            "vivo", "LT26w", "vee7ds", "delos3geur", "cp3dug",
            "ST26i", "Fly", "GT-I9100",
            "primou",
            "msm8625_d9",
            "ASUS_T00I"
    };

    /**
     * Built once from the array for lookups against Build.DEVICE. The match is exact and
     * case-sensitive.
     */
    static Set<String> deviceSet = new HashSet<>(Arrays.asList(deviceNames));

    public static void applyDeviceWorkaround(MapView view) {
        // Listed devices skip view.onDestroy(), and every other device gets it.
        boolean isSafe = deviceSet.contains(Build.DEVICE);
        if (!isSafe) {
            view.onDestroy();
        }
    }

    /**
     * Camera update fitting the bounds with the same padding on every side
     */
    public static CameraUpdate newBoundsCamera(LatLngBounds bounds, int padding) {
        return newBoundsCameraWithPadding(bounds, padding,  padding,  padding,  padding);
    }

    /**
     * Camera update fitting the bounds with separate padding on each side
     */
    public static CameraUpdate newBoundsCameraWithPadding(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        return new BoundsCameraUpdate(bounds, paddingLeft,  paddingTop,  paddingRight,  paddingBottom);
    }

    public static void configureMap(UiSettings uiSettings) {
        // Only the right logo margin changes, multiplied by eight, so a margin of 10 becomes 80.
        uiSettings.setLogoMargins(uiSettings.getLogoMarginLeft(), uiSettings.getLogoMarginTop(), uiSettings.getLogoMarginRight()*8,  uiSettings.getLogoMarginBottom());

        // Rotation and tilt gestures are off, so the camera keeps the zero bearing and tilt that
        // BoundsCameraUpdate sets.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);

        uiSettings.setLogoGravity(Gravity.TOP | Gravity.RIGHT);
        uiSettings.setAttributionGravity(Gravity.TOP | Gravity.RIGHT);
    }

    static final class BoundsCameraUpdate implements CameraUpdate {
        private LatLngBounds bounds;
        private RectF padding;

        public BoundsCameraUpdate(LatLngBounds bounds, RectF padding) {
            this.bounds = bounds;
            this.padding = padding;
        }

        /**
         * Array order is left, top, right, bottom, matching the RectF constructor. At least four
         * entries are required.
         */
        public BoundsCameraUpdate(LatLngBounds bounds, int[] padding) {
            this(bounds, new RectF(padding[0], padding[1], padding[2], padding[3]));
        }

        public BoundsCameraUpdate(LatLngBounds bounds, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
            this(bounds, new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom});
        }

        public LatLngBounds getBounds() {
            return bounds;
        }

        public RectF getPadding() {
            return padding;
        }

        @Override
        public CameraPosition getCameraPosition(MapboxMap mapboxMap) {
            Projection projection = mapboxMap.getProjection();
            UiSettings uiSettings = mapboxMap.getUiSettings();

            // Calculate zoom to fit an inset box in given area
            RectF padding = getPadding();
            // Starting from opposite extremes lets the first projected corner set both min and
            // max.
            PointF max = new PointF(-Float.MAX_VALUE, -Float.MAX_VALUE);
            PointF min = new PointF(Float.MAX_VALUE, Float.MAX_VALUE);

            float mapHeight = uiSettings.getHeight();
            // y is flipped to mapHeight minus y so it grows upward here; the center is flipped
            // back before converting to a LatLng.
            for (LatLng latLng : getBounds().toLatLngs()) {
                PointF screenPoint = projection.toScreenLocation(latLng);
                min.x = Math.min(min.x, screenPoint.x);
                max.x = Math.max(max.x, screenPoint.x);
                min.y = Math.min(min.y, mapHeight - screenPoint.y);
                max.y = Math.max(max.y, mapHeight - screenPoint.y);
            }

            float width = max.x - min.x;
            float height = max.y - min.y;
            // Each axis divides the padded space available by the span the bounds now cover.
            // Example: a 1000x800 view with 50 padding on every side and bounds spanning 450x150
            // px gives scaleX 900/450 = 2 and scaleY 700/150 ≈ 4.67. The smaller value, 2, is
            // taken so both axes fit.
            float scaleX = (uiSettings.getWidth() - padding.left - padding.right) / width;
            float scaleY = (uiSettings.getHeight() - padding.top - padding.bottom) / height;
            float scale = scaleX < scaleY ? scaleX : scaleY;

            // convert scale to zoom level
            double zoom = MathUtils.clamp(projection.calculateZoom(scale), (float)mapboxMap.getMinZoomLevel(), (float)mapboxMap.getMaxZoomLevel());

            // find the offset of center in interior space
            PointF pt1 = new PointF(max.x + padding.right / scale, max.y + padding.top / scale);
            PointF pt2 = new PointF(min.x - padding.left / scale, min.y - padding.bottom / scale);

            //anchor the center of the bounds
            PointF centerInMapViewSpace = new PointF((pt1.x + pt2.x) / 2f, (pt1.y + pt2.y) / 2f);
            // Flipped back to screen coordinates, where y grows downward, before
            // fromScreenLocation.
            centerInMapViewSpace.y = mapHeight - centerInMapViewSpace.y;

            // convert view space center offset to latlng
            LatLng fitCenter = projection.fromScreenLocation(centerInMapViewSpace);
            return new CameraPosition.Builder().target(fitCenter).zoom((float)zoom).tilt(0.0).bearing(0.0).build();

        }
    }
}
