/*
 * Drives the order-progress screen while the order is in an AutoArrivingState or AutoArrivedState,
 * writing into views and map helpers owned by the parent frmOrderProgressOnMap. The constructor
 * reads the current order info from the OrderController singleton and applies the initial layout.
 * updateOrderInfo then redraws markers, car text and panels on each call, and picks one of two
 * layouts by the order's getPredvar flag. The dialog from showAutoOnAddressDialog reports arrival
 * confirmation to the controller when it is dismissed, whether by its button or by dismissDialog.
 */
package lime.taxi.key.lib.ngui.orderprogress;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.MapHelper;
import lime.taxi.key.lib.ngui.AutoInfoViews;
import lime.taxi.key.lib.ngui.MapMarkerOverlay;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.state.AutoArrivedState;
import lime.taxi.key.lib.service.state.AutoArrivingState;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;

public final class AutoArrivePresenter implements OrderProgressView {
    /**
     * Last dialog built by showAutoOnAddressDialog, kept so dismissDialog can close it; null until
     * that method has run.
     */
    private AlertDialog dialog;
    private final frmOrderProgressOnMap fragment;
    private final OrderController session;

    /**
     * Second marker overlay on the fragment's getMapViewWait view, built lazily on the first
     * getPredvar update and reused afterwards; null means that one-time setup has not run yet.
     */
    private MapMarkerOverlay mapController;

    public AutoArrivePresenter(frmOrderProgressOnMap parentFragment) {
        this.fragment = parentFragment;
        this.session = OrderController.getInstance();
        final AppStateManager state = this.session.getOrderState();
        final ParamRespOrderInfo orderInfo = state.getOrderInfo();
        this.showInitialState(orderInfo);
    }

    /**
     * Hides the search widgets and shows the peek overlay. The main map frame is hidden when
     * getPredvar is true, because that layout uses the separate llAutoPredvar panel, and is
     * visible otherwise.
     */
    public void showInitialState(final ParamRespOrderInfo orderInfo) {
        this.fragment.setShowCancelOption(true);
        this.fragment.getLlInfoSearch().setVisibility(View.GONE);
        this.fragment.getBtnSpeedSearch().setVisibility(View.GONE);
        this.fragment.getFlPeekOverImage().setVisibility(View.VISIBLE);
        this.fragment.getIvRing().setVisibility(View.GONE);
        this.fragment.getIvCurrent().setVisibility(View.GONE);
        if (orderInfo.getPredvar()) {
            this.fragment.getFlMap().setVisibility(View.GONE);
        }
        else {
            this.fragment.getFlMap().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs for every order info update. When the first address has coordinates, it always becomes
     * the user marker on the fragment's main map helper, even in the getPredvar layout where that
     * map frame is hidden. setupPeekPadding runs at the end of both branches, including the early
     * return after the taxi marker is placed.
     */
    @Override
    public void updateOrderInfo(final ParamRespOrderInfo orderInfo) {
        // Only the "car arriving" and "car arrived" states are handled here
        if (!(this.session.getOrderState().getCurrentState() instanceof AutoArrivingState)
                && !(this.session.getOrderState().getCurrentState() instanceof AutoArrivedState)) {
            return;
        }
        if (orderInfo.getAddressList() != null && orderInfo.getAddressList().size() > 0) {
            final ShortAddressInfo firstAddress = orderInfo.getAddressList().get(0);
            if (firstAddress.getCoord() != null) {
                final MapMarkerOverlay mapHelper = this.fragment.getMapHelper();
                final Point coord = firstAddress.getCoord();
                mapHelper.showUserMarker(new LatLng(coord.getLat(), coord.getLon()));
            }
        }
        if (orderInfo.getPredvar()) {
            this.fragment.getLlAutoPredvar().setVisibility(View.VISIBLE);
            this.fragment.getFlMap().setVisibility(View.GONE);
            // Runs once per presenter: the overlay is built, given the user marker, has its touch
            // handler replaced and is styled. The car description is set only here, so later
            // updates in this layout do not refresh it.
            if (this.mapController == null) {
                this.mapController = new MapMarkerOverlay(this.fragment.getMapViewWait());
                if (orderInfo.getAddressList() != null && orderInfo.getAddressList().size() > 0) {
                    final ShortAddressInfo firstAddress = orderInfo.getAddressList().get(0);
                    if (firstAddress.getCoord() != null) {
                        final Point coord = firstAddress.getCoord();
                        this.mapController.showUserMarker(new LatLng(coord.getLat(), coord.getLon()));
                    }
                }
                this.fragment.getMapViewWait().setOnTouchListener(NoOpTouchListener.INSTANCE);
                this.fragment.getMapViewWait().getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final MapboxMap mapboxMap) {
                        // Style loading is asynchronous, so the zoom cap of 17, the shared
                        // MapHelper UI settings and the top-left logo and attribution take effect
                        // only after the style has loaded.
                        mapboxMap.setStyle(fragment.getString(R.string.mapbox_lime_styleUrl), new Style.OnStyleLoaded() {
                            @Override
                            public void onStyleLoaded(final Style style) {
                                mapboxMap.setMaxZoomPreference(17.0);
                                MapHelper.configureMap(mapboxMap.getUiSettings());
                                mapboxMap.getUiSettings().setLogoGravity(Gravity.TOP | Gravity.LEFT);
                                mapboxMap.getUiSettings().setAttributionGravity(Gravity.TOP | Gravity.LEFT);
                            }
                        });
                    }
                });
                if (orderInfo.getAutoinfo() != null) {
                    this.fragment.getTvPeekAutoInfo().setText(AutoInfoViews.describeCarFull(orderInfo.getAutoinfo()));
                }
            }
            // Runs on every getPredvar update, not only at creation, so the camera refits to the
            // overlay's markers each time.
            this.mapController.fitCameraToMarkers();
        }
        else {
            this.fragment.getLlAutoPredvar().setVisibility(View.GONE);
            this.fragment.getFlMap().setVisibility(View.VISIBLE);
            final AutoInfo autoinfo = orderInfo.getAutoinfo();
            if (autoinfo != null) {
                this.fragment.getTvPeekAutoInfo().setText(AutoInfoViews.describeCarFull(autoinfo));
                // Identity checks against the state manager's own instances choose the caption.
                // The arriving state supplies its description text and the arrived state a fixed
                // string resource; any other instance of those types leaves the caption unchanged.
                if (this.session.getOrderState().getCurrentState() == this.session.getOrderState().autoArrivingState) {
                    final AutoArrivingState autoArriving = this.session.getOrderState().autoArrivingState;
                    this.fragment.getTvTripStateInfo().setText(autoArriving.getDescription());
                }
                else if (this.session.getOrderState().getCurrentState() == this.session.getOrderState().autoArrivedState) {
                    this.fragment.getTvTripStateInfo().setText(this.fragment.getString(R.string.app_autoonaddress_desc));
                }
            }
            // With car coordinates, the taxi marker is moved and the method returns after padding;
            // without them, the marker is cleared by passing null.
            if (orderInfo.getAutoinfo() != null && orderInfo.getAutoinfo().getCoord() != null) {
                final Point coord = orderInfo.getAutoinfo().getCoord();
                final MapMarkerOverlay mapHelper = this.fragment.getMapHelper();
                mapHelper.setTaxiMarker(new LatLng(coord.getLat(), coord.getLon()));
                this.fragment.setupPeekPadding();
                return;
            }
            this.fragment.getMapHelper().setTaxiMarker(null);
        }
        this.fragment.setupPeekPadding();
    }

    @Override
    public void moveCamera(final MapboxMap mapboxMap) {
        final MapMarkerOverlay mapHelper = this.fragment.getMapHelper();
        mapHelper.fitCameraToMarkers();
    }

    /**
     * Any dismissal fires the listener, whether by the OK button (which has a null listener) or by
     * dismissDialog. The listener reads the order's refId at that moment and asks the controller
     * to confirm arrival asynchronously.
     */
    public final void showAutoOnAddressDialog() {
        final Context context = this.fragment.getActivity();
        this.dialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.app_autoonaddress_title).setMessage(R.string.app_autoonaddress_desc)
                .setNegativeButton(R.string.app_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                final AppStateManager appState = session.getOrderState();
                final ParamRespOrderInfo orderData = appState.getOrderInfo();
                session.confirmAutoArrivedAsync(orderData.getRefId());
            }
        }).show();
    }

    /**
     * The field is not reset after dismiss, so a later call targets the same dialog again.
     */
    public final void dismissDialog() {
        final AlertDialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing; the lazily built overlay and the stored dialog stay referenced after this
     * call.
     */
    @Override
    public void clear() {
    }
}
