package lime.taxi.key.lib.ngui;

import android.graphics.RectF;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.MapHelper;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;

/**
 * Convenience class for managing Map markers
 */
public class MapMarkerOverlay {
    private final MapView mapView;
    private final IconFactory iconFactory;
    /**
     * Icons are created on first use and cached, so each drawable becomes an Icon at most once per
     * overlay.
     */
    private Icon manIcon;
    private Icon taxiIcon;
    private Icon finishIcon;
    protected Marker userMarker;
    protected Marker taxiMarker;
    protected Polyline routeLine;
    /**
     * Filled by addStopMarker with finish markers. This class only appends to it, and
     * fitCameraToMarkers includes its positions.
     */
    protected List<Marker> finishMarkers = new ArrayList<>();
    /**
     * Holds taxi-icon markers and is replaced as a whole by setAutoMarkers.
     */
    protected List<Marker> autoMarkers = new ArrayList<>();

    /**
     * Padding in dp (left, top, right, bottom) around the bounds fitted in fitCameraToMarkers.
     * getScaledPadding converts it to pixels.
     */
    public static final RectF padding = new RectF((float) 30.0, (float) 45.0, (float) 30.0, (float) 8.0);

    public MapMarkerOverlay(MapView mapView){
        this.mapView = mapView;
        this.iconFactory = IconFactory.getInstance(mapView.getContext());
    }

    Icon getManIcon(){
        if(manIcon == null){
            manIcon =this.iconFactory.fromResource(R.drawable.map_man);
        }
        return manIcon;
    }

    Icon getFinishIcon(){
        if(finishIcon == null){
            finishIcon =this.iconFactory.fromResource(R.drawable.map_finish);
        }
        return finishIcon;
    }

    Icon getTaxiIcon(){
        if(taxiIcon == null){
            taxiIcon =this.iconFactory.fromResource(R.drawable.map_taxi);
        }
        return taxiIcon;
    }

    /**
     * Brings one marker to the wanted position. An existing marker is moved and given the icon
     * again. When point is null, the marker is passed to map.removeMarker and null is returned. When
     * there was no marker, a new one is added. Callers must store the result, because it may be a
     * new marker or null. Null marker and null point return null.
     */
    private Marker updateMarker(MapboxMap map, Marker marker, LatLng point, Icon icon){
        if(marker != null){
            if(point != null){
                marker.setPosition(point);
                marker.setIcon(icon);
            } else {
                map.removeMarker(marker);
                marker = null;
            }
        } else {
            if(point != null){
                marker = map
                        .addMarker(((com.mapbox.mapboxsdk.annotations.MarkerOptions)
                                (new com.mapbox.mapboxsdk.annotations.MarkerOptions())
                                        .position(point))
                                .icon(icon)
                        )
                ;
            }
        }
        return marker;
    }

    /**
     * Show a man icon on the map (or move it if icon has already been shown)
     * @param latLng Location where to place icon, or null to hide icon
     */
    public void showUserMarker(final LatLng latLng){
        // Every change runs inside getMapAsync, so calls made before the map is ready wait for it.
        // Each callback reads the fields when it runs, so the order of calls decides the final
        // state.
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                userMarker = updateMarker(map, userMarker, latLng, getManIcon());
            }
        });
    }

    /**
     * Add a finish marker
     * @param latLng Location where to place icon
     */
    public void addStopMarker(final LatLng latLng){
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                // Passing null as the existing marker always adds a new marker, so each call adds
                // one more.
                final Marker markerFinish = updateMarker(map, null, latLng, getFinishIcon());
                finishMarkers.add(markerFinish);
            }
        });
    }

    /**
     * Show a taxi icon on the map (or move it if icon has already been shown)
     * @param latLng Location where to place icon, or null to hide icon
     */
    public void setTaxiMarker(final LatLng latLng){
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                taxiMarker = updateMarker(map, taxiMarker, latLng, getTaxiIcon());
            }
        });
    }

    /**
     * Show taxi icons representing driver's locations on the map, replacing the previously shown ones
     * @param locations Location where to place the icons, or null to hide icons
     */
    public void setAutoMarkers(final List<LatLng> locations){
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                // Old markers go to map.removeAnnotations and the list is cleared before the new set is
                // built, so each call replaces rather than accumulates. A null or empty list
                // leaves no markers.
                map.removeAnnotations(autoMarkers);
                autoMarkers.clear();
                if(locations != null){
                    List<com.mapbox.mapboxsdk.annotations.MarkerOptions> set = new ArrayList<>();
                    for(LatLng latLng:locations){
                        set.add(((com.mapbox.mapboxsdk.annotations.MarkerOptions) new com.mapbox.mapboxsdk.annotations.MarkerOptions()
                                .position(latLng))
                                .icon(getTaxiIcon())
                        );
                    }
                    // Added in one batch. The returned markers are kept so the next call can
                    // replace them.
                    autoMarkers.addAll(map.addMarkers(set));
                }
            }
        });
    }

    /**
     * Set the route line on the map
     * @param points Points for the line or null to hide it
     */
    public void setRoute(final List<LatLng> points){
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                // The old line is always dropped first. A null or empty points list leaves no
                // route.
                if(routeLine != null){
                    map.removePolyline(routeLine);
                    routeLine = null;
                }
                if(points != null && !points.isEmpty()){
                    routeLine = map.addPolyline(new com.mapbox.mapboxsdk.annotations.PolylineOptions()
                            .addAll(points)
                            .width(5)
                            .color(mapView.getResources().getColor(R.color.theme_map_path))
                    );
                }
            }
        });
    }

    /**
     * Move the map to the current district
     */
    public void moveToDistrict(){
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                // Fits the district bounds with zero padding.
                map.moveCamera(MapHelper.newBoundsCamera(getDistrictBounds(), 0));
            }
        });
    }

    /**
     * Move the map to include all markers in view.
     */
    public void fitCameraToMarkers(){
        mapView.getMapAsync(new com.mapbox.mapboxsdk.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap map) {
                // Gathers every shown position: taxi, user, auto and finish markers, and all route
                // points.
                final List<LatLng> markerPositions = new ArrayList<>();
                if (taxiMarker != null) {
                    markerPositions.add(taxiMarker.getPosition());
                }
                if (userMarker != null) {
                    markerPositions.add(userMarker.getPosition());
                }
                for(Marker m:autoMarkers){
                    markerPositions.add(m.getPosition());
                }
                for(Marker m:finishMarkers){
                    markerPositions.add(m.getPosition());
                }
                if (routeLine != null) {
                    markerPositions.addAll(routeLine.getPoints());
                }
                final CameraUpdate cameraUpdate;
                // With nothing shown, the view falls back to the district. A single point has no
                // extent for bounds, so it is centred at zoom 16. Two or more points are fitted
                // with scaled padding.
                if(markerPositions.isEmpty()) {
                    cameraUpdate = MapHelper.newBoundsCamera(getDistrictBounds(), 0);
                } else if(markerPositions.size() == 1){
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(markerPositions.get(0), 16.0);
                } else {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (LatLng pos : markerPositions) {
                        boundsBuilder.include(pos);
                    }
                    // At density 2.0 the padding is 60, 90, 60, 16 px.
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                            boundsBuilder.build(),
                            (int) getScaledPadding().left,
                            (int) getScaledPadding().top,
                            (int) getScaledPadding().right,
                            (int) getScaledPadding().bottom);
                }
                map.moveCamera(cameraUpdate);
            }
        });
    }

    private RectF getScaledPadding(){
        // Converts dp to pixels. At density 3.0, top 45 becomes 135.
        float density = mapView.getContext().getResources().getDisplayMetrics().density;
        return new RectF(
                padding.left * density,
                padding.top * density,
                padding.right * density,
                padding.bottom * density
        );
    }

    public static LatLngBounds getDistrictBounds(){
        // Needs a current config with district info. The southwest and northeast corners span the
        // box.
        DistrictInfo district = OrderController.getInstance().getSettings().getCurrentConfig().getDistrictInfo();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(
                district.getBound_latsw(),
                district.getBound_lonsw()
                )
        );
        builder.include(new LatLng(
                        district.getBound_latne(),
                        district.getBound_lonne()
                )
        );
        return builder.build();
    }
}
