/*
 * Lets the user choose the pickup ("from") address on a Mapbox map, either by detecting the device
 * location or by dragging the map so its centre sits on the wanted spot. A location search runs as
 * a LocationFinder task and repeats every 3 s until it finds an address or the user takes control.
 * A drag waits 300 ms after the camera settles, then reverse-geocodes the centre, falling back to
 * a PointAddressTask when that finds nothing. Each result passes through onTaskDone, which applies
 * only the latest task of each kind, and then through showAddress. showAddress keeps
 * selectedAddress and the composing order's from-address equal. The map view gets every lifecycle
 * call of the fragment, and pending handler callbacks are removed on pause and stop.
 */
package lime.taxi.key.lib.ngui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.helpers.MapHelper;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressBar;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.CityAddress;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.GoogleAddress;
import lime.taxi.key.lib.ngui.address.PlaceAddress;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.YandexAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.ngui.helper.PermissionHelper;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.ConfigChangedTask;
import lime.taxi.key.lib.service.task.DistrictSearchTask;
import lime.taxi.key.lib.service.task.LocationFinder;
import lime.taxi.key.lib.service.task.PointAddressTask;
import lime.taxi.key.lib.service.task.ReverseGeocodeTask;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.Point;

/**
 * Screen for picking the pickup point from the map; it also hosts the coupon or bonus header bar
 * and prompts for district changes.
 */
public class frmFromMap extends BaseFragment {

    public static frmFromMap newInstance() {
        return new frmFromMap();
    }

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, after which the bound
     * views are unusable.
     */
    private Unbinder unbinder;
    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.ivEdit)
    ImageView ivEdit;
    @BindView(R.id.tvFirstLine)
    TextView tvFirstLine;
    @BindView(R.id.tvSecondLine)
    TextView tvSecondLine;
    @BindView(R.id.llAddress)
    LinearLayout llAddress;
    @BindView(R.id.ivIcon)
    ImageView ivIcon;
    @BindView(R.id.ivCurrent)
    ImageView ivCurrent;

    private BonusBarController bonusBarController;
    private CouponBarController couponBarController;
    private ParamRespConfig config;
    private MapboxMap mapboxMap;
    private MapMarkerOverlay markerOverlay;

    /**
     * Compared by identity with the Address.EMPTY sentinel; showAddress updates it together with
     * the order's from-address.
     */
    private Address selectedAddress = Address.EMPTY;

    /**
     * Set only by a touch ACTION_UP; camera-change callbacks start a reverse geocode only while it
     * is true. Every programmatic camera move clears it first, so the move's own camera event does
     * not start a new lookup.
     */
    private boolean userDragging = false;

    /**
     * Hold the id returned by runInBackground for the latest task of each kind; onTaskDone ignores
     * results whose id differs, so an older task that finishes late is dropped. The starting value
     * is used before any task of that kind has run.
     */
    private int locationTaskId = -999;
    private int reverseTaskId = -999;
    private int pointTaskId = -999;

    /**
     * Carries the delayed repeat of the location search; cleared in onPause and onStop.
     */
    private Handler handler = new Handler();
    /**
     * Once true, LocationFinder results are ignored and the 3 s search loop ends. Saved under
     * "isDetectingLoopStopped" so it survives re-creation.
     */
    private boolean detectingStopped = false;

    private List<DistrictInfo> districts = new ArrayList<>();

    /**
     * The coupon bar takes precedence over the bonus bar. With neither controller created, or the
     * fragment not added, there is no header view.
     */
    @Override
    public View getHeaderView() {
        if (isAdded()) {
            if (couponBarController != null)
                return couponBarController.bar;
            else if (bonusBarController != null)
                return bonusBarController.bar;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first, then restored from saved state if there is any, so a new instance always
        // starts detecting.
        detectingStopped = false;
        if (savedInstanceState != null) {
            detectingStopped = savedInstanceState.getBoolean("isDetectingLoopStopped", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("isDetectingLoopStopped", detectingStopped);
        }
    }

    private LocationManager locationManager;

    /**
     * Shared with the search, comment and resolved screens: a choice made there is handed back
     * through getAddress and then consumed by applyFromAddress.
     */
    AddressProvider addressProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view starts with no drag pending, so the first camera events do not
        // reverse-geocode.
        userDragging = false;
        View view = inflater.inflate(R.layout.frmfrommap, container, false);
        unbinder = ButterKnife.bind(this, view);
        config = getService().getSettings().getCurrentConfig();
        // taken with each view, as frmFromPre and frmMain do, so a base chosen in the preferences counts
        addressProvider = getService().getSettings().getAddressProvider();
        // Created without saved state; the camera is placed from selectedAddress once the style
        // has loaded.
        mapView.onCreate(null);
        // Any touch stops automatic detection. MOVE cancels a pending lookup and shows the
        // searching bar, and UP marks a user drag and schedules the lookup. Returning false lets
        // the map still handle the gesture.
        mapView.setOnTouchListener((v, event) -> {
            detectingStopped = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    userDragging = true;
                    scheduleReverseGeocode();
                    break;
                case MotionEvent.ACTION_MOVE:
                    cancelMoveCallbacks();
                    showAddress(null, null);
                    break;
            }
            return false;
        });
        // The first listener schedules a lookup once the camera stops, which does nothing unless
        // userDragging is set. The second cancels a scheduled lookup while the camera is still
        // moving, so only a settled position is geocoded.
        mapView.addOnCameraDidChangeListener(reason -> scheduleReverseGeocode());
        mapView.addOnCameraIsChangingListener(() -> cancelMoveCallbacks());
        markerOverlay = new MapMarkerOverlay(mapView);
        ivCurrent.setImageDrawable(getResources().getDrawable(R.drawable.map_man));
        startLocationUpdates();
        // mapboxMap is assigned only after the style has loaded, so every other use of it checks
        // for null until then.
        mapView.getMapAsync((MapboxMap mapboxMap) ->
        {
            mapboxMap.setStyle(getResources().getString(R.string.mapbox_lime_styleUrl), style ->
            {
                this.mapboxMap = mapboxMap;
                moveCameraToSelected();
                mapboxMap.setMaxZoomPreference(17.0);
                MapHelper.configureMap(mapboxMap.getUiSettings());
            });
        });
        // Without the permission the manager stays null and startLocationUpdates does nothing.
        // Request code 201 is handled in onRequestPermissionsResult, which creates the manager and
        // starts updates.
        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationManager = (LocationManager) ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        } else {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 201);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MapHelper.applyDeviceWorkaround(mapView);
        // The controllers are dropped along with the view; updateBars builds new ones against the
        // next view's parent.
        mapView = null;
        mapboxMap = null;
        markerOverlay = null;
        bonusBarController = null;
        couponBarController = null;
        unbinder.unbind();
    }

    @Override
    public String getTitle() {
        return getString(R.string.config_app_name);
    }

    @OnClick(R.id.fbCurrentLocation)
    void onCurrentLocationClick() {
        locateCurrent();
    }

    @OnClick(R.id.btnOK)
    void onOkClick() {
        // An address is accepted only after a lookup has set one; the searching and not-found
        // states both leave EMPTY.
        if (selectedAddress == Address.EMPTY)
            SnackbarHelper.showSnackbar(getView(), getString(R.string.frmfrommap_addressnotchoosed));
        else
            applyPickedAddress(selectedAddress);
    }

    @OnClick(R.id.fbSearch)
    void onFbSearchClick() {
        openFromPreScreen();
    }

    @OnClick(R.id.llAddress)
    void onLiAddressClick() {
        openAddressSearch();
    }

    private void openAddressSearch() {
        // && binds tighter than ||, so the test reads as (ServerAddress but not CityAddress) or
        // GoogleAddress or YandexAddress. Those open the search screen and every other address
        // opens the comment screen.
        if (selectedAddress instanceof ServerAddress && !(selectedAddress instanceof CityAddress) || selectedAddress instanceof GoogleAddress || selectedAddress instanceof YandexAddress)
            replaceFragmentAnimated(addressProvider.createSearchScreen(getString(R.string.address_from), "top", true));
        else
            replaceFragmentAnimated(addressProvider.createCommentScreen(getString(R.string.address_from), "top"));

        // Hands the current address to the provider so the opened screen starts from it.
        addressProvider.setAddress(selectedAddress);

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // A false result means no manager or no enabled provider. The warning is shown at most
        // once per 21600000 ms (6 h): if it was last shown 5 h ago, nothing appears.
        if (!startLocationUpdates()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - getService().getSettings().getLastShowGeoWarningTime() > 21600000L) {
                getService().getSettings().setLastShowGeoWarningTime(currentTime);
                showLocationDisabledDialog();
            }
        }
        // Starts the 6 s order-parameter loop and a config refresh in the background, then applies
        // any address chosen on another screen before showing it.
        updateBars();
        checkOrderParams();
        runInBackground(new ConfigChangedTask());
        applyFromAddress();
        // An order with an EMPTY from-address shows the not-found bar here, until a location or
        // drag result replaces it.
        showAddress(getService().getOrderState().composing.getData().getAddressFrom(), null);
        if (!TextUtils.isEmpty(getService().getSettings().getUserInfo().getUserProfile().getEmail())
                && getService().getSettings().isNeedShowDialogConfirmEmail()) {
            showEmailConfirmDialog();
            getService().getSettings().setNeedShowDialogConfirmEmail(false);
        }

        // The submitted flag is consumed once: the screen goes to the main screen and clears the
        // flag so the redirect happens a single time.
        if (getService().getOrderState().composing.isSubmitted()) {
            ((frmRedirect) getActivity()).goToMainScreen();
            getService().getOrderState().composing.setSubmitted(false);
        }

        // Its result reaches handleDistrictChange through onTaskDone.
        runInBackground(new DistrictSearchTask());
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops the pending 3 s location repeat. The reverse-geocode and order-check runnables
        // check isStarted and isResumed themselves before doing anything.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // An existing from-address stops detection and moves the camera there at zoom 16 over 1000
        // ms. On the first start mapboxMap is still null, and moveCameraToSelected places the
        // camera after the style loads.
        if (getService().getOrderState().composing.getData().getAddressFrom() != Address.EMPTY) {
            detectingStopped = true;
            Address address = getService().getOrderState().composing.getData().getAddressFrom();
            if (mapboxMap != null)
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getPoint().getLat(), address.getPoint().getLon()), 16), 1000);

        }
        // Starts the self-repeating search unless the user or a saved state has already stopped
        // detection.
        if (!detectingStopped)
            startLocationSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
        handler.removeCallbacksAndMessages(null);
        // Pending callbacks are removed before the location listener is detached.
        stopLocationUpdates();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Runs on each change of the composing order and redraws the nearby cars when the check-order
     * response has a new list.
     */
    public void onEventMainThread(ComposingOrderData.ComposingOrderChangedEvent event) {
        updateNearestAutos();
    }

    @Override
    protected void onTaskDone(int taskId, Runnable task) {
        // Each branch checks the task type and also the id of the most recent task of that type.
        // A location result that arrives once the user has taken control is not applied.
        if (task instanceof LocationFinder && taskId == locationTaskId && !detectingStopped)
            onLocationFound(taskId, (LocationFinder) task);
        if (task instanceof ReverseGeocodeTask && taskId == reverseTaskId)
            onReverseGeocoded((ReverseGeocodeTask) task);
        // The point lookup runs only after a reverse geocode found nothing. If it also finds
        // nothing, the district-not-supported bar replaces the not-found bar and the address is
        // cleared.
        if (task instanceof PointAddressTask && taskId == pointTaskId) {
            PointAddressTask pointTask = (PointAddressTask) task;
            if (pointTask.address != Address.EMPTY) {
                showAddress(pointTask.address, null);
                Point p = pointTask.address.getPoint();
                if (mapboxMap != null && p != null) {
                    userDragging = false;
                    mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(p.getLat(), p.getLon())));
                }
            } else {
                ComposingOrderData orderData = getService().getOrderState().composing.getData();
                selectedAddress = Address.EMPTY;
                orderData.setAddressFrom(Address.EMPTY);
                llAddress.setClickable(false);
                ivEdit.setVisibility(View.INVISIBLE);
                showAddressBar(districtNotSupportedBar);
            }
        }
        // Bars are rebuilt only when the background config check reports a change.
        if (task instanceof ConfigChangedTask && ((ConfigChangedTask) task).changed) {
            config = getService().getSettings().getCurrentConfig();
            updateBars();
        }

        if(task instanceof  DistrictSearchTask)
        {
            handleDistrictChange(((DistrictSearchTask) task).getNearestDistrict());
        }

        // The base handling runs after the fragment's own handling of every task kind.
        super.onTaskDone(taskId, task);

    }

    private void handleDistrictChange(final DistrictInfo nearestDistrict){

        DistrictInfo currentDistrict = getService().getSettings().getCurrentConfig().getDistrictInfo();
        // The prompt appears only when the nearest district differs from the configured one and
        // from the value kept via setOfferedDistrictIdx. That value is stored before the dialog opens,
        // so the same district is not offered twice in a row.
        if(nearestDistrict != null && currentDistrict.getIdx() != nearestDistrict.getIdx() && getService().getOfferedDistrictIdx() != nearestDistrict.getIdx()){
            getService().setOfferedDistrictIdx(nearestDistrict.getIdx());
            confirmDistrictChange(nearestDistrict);
        }

    }

    /**
     * Confirming stores the district in the current config, saves it, and restarts location
     * detection. Cancelling only closes the dialog, and the district stays marked as offered.
     */
    private void confirmDistrictChange(final DistrictInfo district){
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.frmfrommap_dialogchange_district_title)
                .setMessage(String.format(getResources().getString(R.string.frmfrommap_dialogchange_district_message), district.getName()))
                .setPositiveButton(R.string.frmfrommap_dialogchange_district_btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ParamRespConfig config = getService().getSettings().getCurrentConfig();
                        config.setDistrictInfo(district);
                        getService().getSettings().setAndSaveCurrentConfig(config);
                        locateCurrent();

                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Subscribes the service's listener to the network and GPS providers with no minimum time or
     * distance. The GPS last-known fix replaces the network one only when it is non-null. Returns
     * true if at least one provider is enabled, and with no manager returns false without touching
     * the service.
     */
    private boolean startLocationUpdates() {
        logger.init();
        boolean hasProvider = false;
        Location location = null;
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, getService().getLocationListener());
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                hasProvider = true;
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, getService().getLocationListener());
                Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc != null)
                    location = loc;
                hasProvider = true;
            }
            getService().updateLastKnownLocation(location);
        }
        return hasProvider;
    }

    private void stopLocationUpdates() {
        if (locationManager != null)
            locationManager.removeUpdates(getService().getLocationListener());

    }

    /**
     * Marks the map selection as finished and passes the address to the provider. If the provider
     * has a resolved screen it opens; otherwise the address is applied at once.
     */
    private void applyPickedAddress(Address address) {
        detectingStopped = true;
        setSelectFromMap(true);
        addressProvider.setAddress(address);
        Fragment frag = addressProvider.createResolvedScreen(getString(R.string.address_from), "top", true);
        if (frag != null) {
            replaceFragmentAnimated(frag);
        } else {
            applyFromAddress();
        }
    }

    /**
     * Choosing the search screen clears the map-finished flag, so applyFromAddress will not jump
     * to the main screen on return.
     */
    private void openFromPreScreen() {
        detectingStopped = true;
        setSelectFromMap(false);
        ((frmRedirect) getActivity()).showFragment(frmFromPre.newInstance("top"));
    }

    private void setSelectFromMap(boolean selectFrom) {
        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        orderData.setSelectFromAddressOnMapFinished(selectFrom);
    }

    /**
     * Three cases: null shows the searching bar, EMPTY shows the not-found bar, and any other
     * address is shown and made selectable. Every case writes the same value to selectedAddress
     * and to the order's from-address.
     */
    protected void showAddress(Address address, String detailString) {
        ComposingOrderData data = getService().getOrderState().composing.getData();
        if (address == null) {
            selectedAddress = Address.EMPTY;
            data.setAddressFrom(Address.EMPTY);
            showAddressBar(searchingBar);
            llAddress.setClickable(false);
            ivEdit.setVisibility(View.INVISIBLE);
        } else if (address == Address.EMPTY) {
            selectedAddress = Address.EMPTY;
            data.setAddressFrom(Address.EMPTY);
            llAddress.setClickable(false);
            ivEdit.setVisibility(View.INVISIBLE);
            showAddressBar(notFoundBar);
        } else {
            selectedAddress = address;
            data.setAddressFrom(address);
            // A real address restarts the order-parameter check so it applies to the new pickup
            // point.
            checkOrderParams();
            // A CustomAddress with an empty first line is shown through a rebuilt display that
            // keeps its icon, second line and extra; detailString is not used on this path.
            if(selectedAddress instanceof CustomAddress && TextUtils.isEmpty(selectedAddress.toAddressDisplay().getFirstLine())){
                showAddressBar(new AddressDisplay(selectedAddress.toAddressDisplay().getIconRes(), "", selectedAddress.toAddressDisplay().getSecondLine(),"", selectedAddress.toAddressDisplay().getExtra()));
            } else {
                showAddressBar(selectedAddress.toAddressDisplay());
                // The cast is reached only when detailString is non-empty, and callers set it only
                // for a ServerAddress. The detail replaces the second line only when it differs
                // from the address's own second line.
                if (!TextUtils.isEmpty(detailString) && !detailString.equals(((ServerAddress) address).getAddressInfo().getSecondLine())) {
                    tvSecondLine.setText(detailString);
                } else {
                    tvSecondLine.setText(selectedAddress.toAddressDisplay().getSecondLine());
                }
            }

            // Only a real address makes the bar open the search or comment screen.
            if(selectedAddress!= null && selectedAddress != Address.EMPTY) {
                ivEdit.setVisibility(View.VISIBLE);
                llAddress.setClickable(true);
            }
        }

    }

    void showAddressBar(AddressBar addressBar) {
        tvFirstLine.setText(addressBar.getFirstLine());
        tvSecondLine.setText(addressBar.getSecondLine());
        // A null icon clears the background with resource 0.
        if (addressBar.getIconRes() != null)
            ivIcon.setBackgroundResource(addressBar.getIconRes());
        else
            ivIcon.setBackgroundResource(0);
    }

    /**
     * Shown while a lookup is pending.
     */
    AddressBar searchingBar = new AddressBar() {
        @Override
        public Integer getIconRes() {
            return R.drawable.ic_search_holo_light;
        }

        @Override
        public String getFirstLine() {
            return getString(R.string.frmfrommap_addresssearching);
        }

        @Override
        public String getExtra() {
            return "";
        }

        @Override
        public String getSecondLine() {
            return " ";
        }
    };

    /**
     * Shown when neither the location search nor the reverse geocode returned an address.
     */
    AddressBar notFoundBar = new AddressBar() {
        @Override
        public Integer getIconRes() {
            return R.drawable.ic_information_outline;
        }

        @Override
        public String getFirstLine() {
            return getString(R.string.frmfrommap_addressnotfound);
        }

        @Override
        public String getSecondLine() {
            return getString(R.string.frmfrommap_addresstrysearchnear);
        }

        @Override
        public String getExtra() {
            return "";
        }
    };

    /**
     * Shown when the point lookup that follows an empty reverse geocode also returns nothing.
     */
    AddressBar districtNotSupportedBar = new AddressBar() {
        @Override
        public Integer getIconRes() {
            return R.drawable.ic_information_outline;
        }

        @Override
        public String getFirstLine() {
            return getString(R.string.frmfrommap_addressnotfound);
        }

        @Override
        public String getSecondLine() {
            return getString(R.string.frmfrommap_districtnotsupported);
        }

        @Override
        public String getExtra() {
            return "";
        }
    };


    /**
     * Coupon takes precedence over bonus. Each controller is created once per view and attached to
     * the parent of the fragment's view, so getView must be non-null. With neither enabled no bar
     * is created, but the toolbar is still refreshed.
     */
    public void updateBars() {
        if (config.isCouponEnabled()) {
            if (couponBarController == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                couponBarController = new CouponBarController(getActivity(), inflater, (ViewGroup) getView().getParent());
            }
            couponBarController.refresh();
        } else if (config.isBonusEnabled()) {
            if (bonusBarController == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                bonusBarController = new BonusBarController(getActivity(), inflater, (ViewGroup) getView().getParent());
            }
            bonusBarController.refresh();
        }
        ((frmRedirect) getActivity()).updateToolbarAndDrawer();
    }

    /**
     * Runs once the style has loaded. With no point the overlay centres on the district instead.
     */
    private void moveCameraToSelected() {
        Point point = selectedAddress.getPoint();
        if (point != null) {
            userDragging = false;
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLat(), point.getLon()), 16));
        } else {
            userDragging = false;
            markerOverlay.moveToDistrict();
        }
    }

    /**
     * Used only for the delayed reverse geocode, so cancelMoveCallbacks never touches the location
     * or order loops.
     */
    Handler moveHandler = new Handler();


    void cancelMoveCallbacks() {
        moveHandler.removeCallbacksAndMessages(null);
    }

    /**
     * If the camera settles at t=0 ms the lookup runs at t=300 ms, and each later camera move
     * cancels and restarts the wait. Without a user drag nothing is scheduled and the shown
     * address stays.
     */
    void scheduleReverseGeocode() {
        cancelMoveCallbacks();
        if (!userDragging)
            return;
        showAddress(null, null);
        moveHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStarted())
                    reverseGeocodeCenter();
            }
        }, 300);
    }

    /**
     * Runs the reverse geocode for the map centre. The radius is a quarter of the visible width in
     * km but never below CLOSEST_RANGE_SEARCH_KM: a 1080 px map at 2 m/px is 2160 m wide, giving
     * 0.54 km.
     */
    protected void reverseGeocodeCenter() {
        if (!userDragging)
            return;
        if (mapboxMap == null)
            return;
        logger.init();
        // Cleared before the task starts, so the recentering animation in onReverseGeocoded does
        // not start another lookup.
        userDragging = false;
        LatLng position = mapboxMap.getCameraPosition().target;
        if (position != null) {
            double metersPerPixelAtLatForZoom = mapboxMap.getProjection().getMetersPerPixelAtLatitude(position.getLatitude());
            double widthMeters = mapView.getWidth() * metersPerPixelAtLatForZoom;
            // search radius in km: a quarter of the visible map width
            double radius = Math.max(widthMeters / 4000.0, Settings.CLOSEST_RANGE_SEARCH_KM);

            reverseTaskId = runInBackground(new ReverseGeocodeTask(position, radius));
        } else {
            showAddress(Address.EMPTY, null);
        }
    }

    /**
     * A hit is shown with its organisation details and the camera recentres on it. A miss starts a
     * point lookup at the same coordinates, and its result is handled in onTaskDone.
     */
    private void onReverseGeocoded(ReverseGeocodeTask task) {
        if (task.address != Address.EMPTY) {
            String detailText = null;
            if (task.address instanceof ServerAddress)
                detailText = ((ServerAddress) task.address).getAddressInfo().getSecondLineOrgs();
            showAddress(task.address, detailText);
            Point point = task.address.getPoint();
            if (mapboxMap != null && point != null) {
                userDragging = false;
                mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(point.getLat(), point.getLon())));
            }
        } else {
            pointTaskId = runInBackground(new PointAddressTask(task.getLatLng()));
        }
    }

    /**
     * The permission request does not wait for an answer. Without an available provider only the
     * dialog appears; otherwise detection restarts with the searching bar shown.
     */
    private void locateCurrent() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 201);
        logger.init();
        if (!LocationFinder.isProviderAvailable()) {
            showLocationDisabledDialog();
            return;
        }
        detectingStopped = false;
        showAddress(null, null);
        startLocationSearch();
    }

    /**
     * Cancels a pending reverse geocode so it cannot overwrite the result of the location search.
     */
    private void startLocationSearch() {
        logger.init();
        cancelMoveCallbacks();
        startLocationUpdates();
        locationTaskId = runInBackground(new LocationFinder());
    }

    /**
     * Schedules another search in 3 s, which runs only if detection is still on. An exact or
     * nearest address stops detection, so that repeat is skipped. FOUND_LOCATION keeps it going
     * until an address is found or the user touches the map.
     */
    private void onLocationFound(int taskId, LocationFinder task) {
        logger.init();
        cancelMoveCallbacks();
        if (!detectingStopped) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!detectingStopped && isStarted())
                        startLocationSearch();
                }
            }, 3000);
        }
        switch (task.state) {
            case FOUND_ADDRESS_EXACT:
            case FOUND_ADDRESS_NEAREST:
                detectingStopped = true;
                String detailText = null;
                if (task.foundAddress instanceof ServerAddress)
                    detailText = ((ServerAddress) task.foundAddress).getAddressInfo().getSecondLineOrgs();
                showAddress(task.foundAddress, detailText);
                Point point = task.foundAddress.getPoint();
                if (mapboxMap != null && point != null) {
                    float zoom = 16.f;
                    Location location = getService().getLastLocation();
                    if (location != null)
                        zoom = calculateZoom(location.getAccuracy(), location.getLatitude());
                    userDragging = false;
                    mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLat(), point.getLon()), zoom), 1000);
                }
                break;
            case FOUND_LOCATION:
                showAddress(Address.EMPTY, null);
                Location location = getService().getLastLocation();
                if (mapboxMap != null && location != null) {
                    userDragging = false;
                    float zoom = calculateZoom(location.getAccuracy(), location.getLatitude());
                    mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), zoom), 1000);
                }
                break;
            case FAIL_NO_COORD:
            case FAIL_NO_PROVIDER:
                showAddress(Address.EMPTY, null);
                break;
        }
    }

    /**
     * Works out a camera zoom from the fix accuracy. With a 1000 px smaller side at latitude 0:
     * accuracy 1000 m gives log2(12500), about 13.6; accuracy 50 m gives about 17.9, capped to 16.
     * Halving the accuracy adds one level, and accuracy 0 gives infinity, capped to 16.
     */
    private float calculateZoom(double accuracy, double latitude) {
        double minSide = Math.min(mapView.getWidth(), mapView.getHeight());
        // zoom at which the accuracy radius fits the smaller side of the map, capped at 16
        double zoom = Math.min(Math.log(minSide / 3200.0 * 4E07 * Math.cos(latitude * Math.PI / 180) / accuracy) / Math.log(2), 16.0);
        logger.info("radius=" + accuracy + ", zoom=" + zoom);
        return (float) zoom;
    }

    /**
     * Shown only when the permission is already granted. The positive button opens the system
     * location settings.
     */
    protected void showLocationDisabledDialog() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            return;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_provider_found_title)
                .setMessage(R.string.no_provider_found_desc)
                .setPositiveButton(R.string.app_set_on, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .show();
    }

    /**
     * Carries the 6 s order-parameter loop.
     */
    Handler orderHandler = new Handler();

    /**
     * While the screen is resumed, parameters are rechecked every 6 s. Pending rechecks are removed
     * first, so repeated calls keep a single loop. The loop ends at the first run that finds the
     * screen no longer resumed.
     */
    private void checkOrderParams() {
        logger.init();
        if (!isResumed())
            return;
        orderHandler.removeCallbacksAndMessages(null);
        OrderController.getInstance().getOrderState().composing.getData().checkOrderParamsAsync();
        orderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed())
                    checkOrderParams();
            }
        }, 6000);
    }

    /**
     * Compared by reference, so markers are redrawn only when a different list object arrives, not
     * when the same list holds new contents.
     */
    private List<AutoInfo> lastAutos = null;

    private void updateNearestAutos() {
        ParamRespCheckOrder respCheckOrder = getService().getOrderState().composing.getData().getRespCheckOrder();
        if (respCheckOrder != null) {
            List<AutoInfo> autos = respCheckOrder.getNearestAutos();
            if (autos != null && lastAutos != autos) {
                List<LatLng> latLngs = new ArrayList<>();
                for (AutoInfo auto : autos) {
                    latLngs.add(new LatLng(auto.getCoord().getLat(), auto.getCoord().getLon()));
                }
                markerOverlay.setAutoMarkers(latLngs);
            }
            lastAutos = autos;
        }
    }

    private boolean hasPermission(String permission) {
        return PermissionHelper.getInstance().isPermissionGranted(getContext(), permission);
    }

    private void requestPermission(String permission, int requestCode) {
        PermissionHelper.getInstance().requestPermission(this, permission, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // 201 is the code used in onCreateView and locateCurrent. Only the first result is read,
        // since each request asks for a single permission.
        switch (requestCode) {
            case 201: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationManager = (LocationManager) ClientApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
                    startLocationUpdates();
                }
            }
        }
    }

    /**
     * Takes the address another screen left in the provider, copies it into the order and clears
     * the provider. When the map selection is finished and the address needs no more detail (it
     * has a comment, or is a PlaceAddress without detail), it goes to the main screen. It then
     * records every non-empty address of the order in the history.
     */
    private void applyFromAddress() {
        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        if(addressProvider.getAddress() != null) {
            orderData.setAddressFrom(addressProvider.getAddress());
            addressProvider.clearSelection();
            if (orderData.isSelectFromAddressOnMapFinished()) {
                if (orderData.getAddressFrom().hasComment() || (orderData.getAddressFrom() instanceof PlaceAddress && !((PlaceAddress) orderData.getAddressFrom()).getAddressInfo().getHasDetail())) {
                    orderData.setSelectFromAddressOnMapFinished(false);
                    ((frmRedirect) getActivity()).goToMainScreen();
                    for (Address address : orderData.getAddressList()) {
                        if (address != null && address != Address.EMPTY) {
                            HistoryManager.getInstance().updateHistory(new AddressEntry(address, "", false));
                        }
                    }
                }
            }
        }
    }

    /**
     * The user's email is put into the message as an HTML link and rendered with Html.fromHtml.
     */
    private void showEmailConfirmDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.frmuserinfo_dialog_email_need_confirm_title)
                .setMessage(Html.fromHtml(String.format(getString(R.string.frmuserinfo_dialog_email_need_confirm), " <a href=\"\">"
                        + getService().getSettings().getUserInfo().getUserProfile().getEmail() + "</a>")))
                .setPositiveButton(R.string.app_ok, null)
                .show();
    }
}
