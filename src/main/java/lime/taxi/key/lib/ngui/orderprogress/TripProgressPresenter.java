/*
 * Shows an order in progress on the parent fragment's map. The constructor reads the current order
 * from the shared OrderController and calls showOrderDetails. That method hides the search and
 * booking controls, puts a user marker on the first address and stop markers on the later ones,
 * and moves the camera to the last track point or, without one, to the first address.
 * updateOrderInfo redraws the taxi marker and route from the track points and fills in the car
 * text, but only while the current state is a TrackState. moveCamera animates to the same target
 * choice, and clear does nothing.
 */
package lime.taxi.key.lib.ngui.orderprogress;

import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.AutoInfoViews;
import lime.taxi.key.lib.ngui.MapMarkerOverlay;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.state.TrackState;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;

public final class TripProgressPresenter implements OrderProgressView {
    /**
     * Owns every view and the map helper; all UI changes in this class go through it.
     */
    private final frmOrderProgressOnMap fragment;
    /**
     * Obtained once from the singleton; getOrderState() is called again on each use, so every
     * method reads the state as it is at that moment.
     */
    private final OrderController session;

    /**
     * Exposes DEFAULT_ZOOM (15) to the anonymous style callback in showOrderDetails.
     */
    public static final Companion Companion = new Companion();
    private static final float DEFAULT_ZOOM = 15.0F;

    public TripProgressPresenter(frmOrderProgressOnMap parentFragment) {
        super();
        this.fragment = parentFragment;

        // showOrderDetails runs inside the constructor, so the fragment's views, map helper and
        // map view must already be usable when the presenter is created.
        this.session = OrderController.getInstance();

        AppStateManager appStateManager = session.getOrderState();
        // The order info is dereferenced without a null check in showOrderDetails.
        ParamRespOrderInfo orderInfo = appStateManager.getOrderInfo();

        showOrderDetails(orderInfo);
    }

    public static final class Companion {
        private Companion() {
        }

        public final float getDefaultZoom() {
            return TripProgressPresenter.DEFAULT_ZOOM;
        }
    }

    public void showOrderDetails(ParamRespOrderInfo orderInfo) {
        // Camera target: first the coordinate of address 0, then replaced by the last track point
        // if there is one.
        Point point = null;
        // Hides cancel, search and pre-order controls and shows the map and the peek overlay,
        // switching the screen into trip mode.
        fragment.setShowCancelOption(false);
        this.fragment.getLlInfoSearch().setVisibility(View.GONE);
        this.fragment.getBtnSpeedSearch().setVisibility(View.GONE);
        this.fragment.getFlPeekOverImage().setVisibility(View.VISIBLE);
        this.fragment.getLlAutoPredvar().setVisibility(View.GONE);
        this.fragment.getFlMap().setVisibility(View.VISIBLE);
        this.fragment.getIvRing().setVisibility(View.GONE);
        this.fragment.getIvCurrent().setVisibility(View.GONE);
        this.fragment.getTvTripStateInfo().setText(fragment.getString(R.string.frmprogress_progress));
        // Address 0 gets the user marker, and its coordinate becomes the fallback camera target.
        if ((orderInfo.getAddressList() != null) && (orderInfo.getAddressList().size() > 0)) {

            if (orderInfo.getAddressList().get(0).getCoord() != null) {
                point = orderInfo.getAddressList().get(0).getCoord();
                MapMarkerOverlay mapHelper = fragment.getMapHelper();
                mapHelper.showUserMarker(new LatLng(point.getLat(), point.getLon()));
            }
        }
        // Every address from index 1 to the last gets a stop marker; for example, 3 addresses give
        // stop markers at indices 1 and 2. endStop is at least 1 here because size > 1.
        if ((orderInfo.getAddressList() != null) && orderInfo.getAddressList().size() > 1) {
            int endStop = orderInfo.getAddressList().size() - 1;
            if (1 <= endStop) {
                int i = 1;
                while (true) {
                    ShortAddressInfo sai = orderInfo.getAddressList().get(i);
                    MapMarkerOverlay mapHelper = this.fragment.getMapHelper();
                    Point coord = sai.getCoord();
                    // A stop without a coordinate gets no marker.
                    if (coord != null) {
                        mapHelper.addStopMarker(new LatLng(coord.getLat(), coord.getLon()));
                    }
                    if (i == endStop) {
                        break;
                    }
                    i++;
                }
            }
        }
        // The track state is read from the field whatever the current state is, unlike in
        // updateOrderInfo.
        TrackState trackState = this.session.getOrderState().trackState;
        List<Point> points = trackState.getPoints();

        if ((points != null) && (points.size() > 0)) {
            point = points.get(points.size() - 1);
        }

        // Without a first-address coordinate or a track point, the camera is not moved.
        if (point != null) {
            // Final copy so the anonymous callbacks can capture it.
            final Point target = point;
            MapView mapView = this.fragment.getMapView();

            // The camera move waits until the map is ready and the style from the
            // mapbox_lime_styleUrl string resource has loaded.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public final void onMapReady(final MapboxMap mapboxMap) {
                    mapboxMap.setStyle(getFragment(TripProgressPresenter.this).getString(R.string.mapbox_lime_styleUrl), new Style.OnStyleLoaded() {
                        @Override
                        public final void onStyleLoaded(Style style) {
                            // Jumps without animation at zoom 15, whichever of the two targets was
                            // chosen.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(target.getLat(), target.getLon()), Companion.getDefaultZoom());
                            mapboxMap.moveCamera(cameraUpdate);
                        }
                    });
                }
            });
        }
    }

    /**
     * Static accessor the map callback uses to reach the fragment.
     */
    public static final frmOrderProgressOnMap getFragment(TripProgressPresenter presenter) {
        return presenter.fragment;
    }

    @Override
    public void updateOrderInfo(ParamRespOrderInfo orderInfo) {
        AppStateManager appStateManager = this.session.getOrderState();
        // Outside the tracking state the whole update is skipped, including the car text and the
        // peek padding.
        if (!(appStateManager.getCurrentState() instanceof TrackState)) {
            return;
        }
        TrackState trackState = this.session.getOrderState().trackState;
        List<Point> points = trackState.getPoints();
        if ((points != null) && (points.size() > 0)) {
            // The last track point is taken as the taxi's position, and all points in order form
            // the route; for example, 3 points give a 3-point route with the taxi marker on the
            // third.
            Point last = points.get(points.size() - 1);
            MapMarkerOverlay mapHelper = this.fragment.getMapHelper();
            mapHelper.setTaxiMarker(new LatLng(last.getLat(), last.getLon()));
            List<LatLng> route = new ArrayList<>();
            Iterator<Point> iterator = points.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Point pt1 = iterator.next();
                route.add(new LatLng(pt1.getLat(), pt1.getLon()));
            }
            this.fragment.getMapHelper().setRoute(route);
        }
        // Without car info the previous text stays.
        AutoInfo autoInfo = orderInfo.getAutoinfo();
        if (autoInfo != null) {
            this.fragment.getTvPeekAutoInfo().setText(AutoInfoViews.describeCarFull(autoInfo));
        }
        // Runs after the car text may have changed.
        this.fragment.setupPeekPadding();
    }

    @Override
    public void clear() {
    }

    @Override
    public void moveCamera(MapboxMap mapboxMap) {
        // With track points, the camera pans to the last one and keeps the current zoom. Otherwise
        // it zooms to 15 on the address 0 coordinate; orig marks that fallback.
        Point pt = null;
        CameraUpdate cameraUpdate;
        TrackState trackState = this.session.getOrderState().trackState;
        List<Point> points = trackState.getPoints();
        boolean orig = false;
        if ((points != null) && (points.size() > 0)) {
            pt = points.get(points.size() - 1);
        }else {
            AppStateManager manager = this.session.getOrderState();
            // The order info is assumed non-null here.
            ParamRespOrderInfo orderInfo = manager.getOrderInfo();
            if ((orderInfo.getAddressList() != null) && (orderInfo.getAddressList().size() > 0)) {
                if (orderInfo.getAddressList().get(0).getCoord() != null) {
                    pt = orderInfo.getAddressList().get(0).getCoord();
                    orig = true;
                }
            }
        }
        // With no target, the camera stays where it is.
        if (pt != null) {
            if (orig) {
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(pt.getLat(), pt.getLon()), DEFAULT_ZOOM);
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(pt.getLat(), pt.getLon()));
            }
            mapboxMap.animateCamera(cameraUpdate);
        }
    }
}
