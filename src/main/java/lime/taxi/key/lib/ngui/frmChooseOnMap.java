/*
 * Lets the user pick an address by moving a map under a fixed centre marker, or by locating the
 * device, and then hands the chosen address on. Touch and camera callbacks set `userMoved` and
 * start a 300 ms delayed search at the map centre. That search runs `ReverseGeocodeTask`, and if
 * it finds nothing it runs `PointAddressTask` at the same point. A separate loop runs
 * `LocationFinder` every 3 seconds until `detectingLoopStopped` is set, and that flag is kept
 * across recreation. Background results return through `onTaskDone` and are matched against the
 * latest stored request code. OK passes `currentAddress` to the `AddressProvider`, which either
 * opens the next screen or pops back to its return tag.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.helpers.MapHelper;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressBar;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.key.lib.ngui.address.CustomAddress;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.helper.PermissionHelper;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.task.LocationFinder;
import lime.taxi.key.lib.service.task.PointAddressTask;
import lime.taxi.key.lib.service.task.ReverseGeocodeTask;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.Point;

public class frmChooseOnMap extends BaseFragment {

	private String title;
	@BindView(R.id.mapView)
	MapView mapView;
	private MapboxMap mapboxMap;
	private MapMarkerOverlay mapController;
	@BindView(R.id.tvFirstLine)
	TextView tvFirstLine;
	@BindView(R.id.tvSecondLine)
	TextView tvSecondLine;
	@BindView(R.id.ivIcon)
	ImageView ivIcon;
	@BindView(R.id.ivCurrent)
	ImageView ivCurrent;
	private Unbinder unbinder;
	private String backstackTag;
	private boolean needComment;
	private String searchAddressIdent;

	/**
	 * Sentinel for "nothing chosen", always compared by reference; while it holds `Address.EMPTY`
	 * the OK button only shows a snackbar.
	 */
	private Address currentAddress = Address.EMPTY;
	private ComposingOrderData composingOrder;

	/**
	 * True only after the user lifts a finger from the map. Every programmatic camera move first
	 * resets it to false, so the camera-change callback it triggers does not start a new centre
	 * search.
	 */
	private boolean userMoved = false;

	/**
	 * Each holds the code returned by the latest `runInBackground` call of its kind; `onTaskDone`
	 * ignores results with any other code. The initial -999 means no such request has been made
	 * yet.
	 */
	private int locationRequestCode = -999;
	private int coordRequestCode = -999;
	private int identRequestCode = -999;

	private Handler handler = new Handler();
	/**
	 * When false, each location result posts another location request 3 seconds later. Touching
	 * the map, finding an address, choosing one, or opening with a preset address stops this loop.
	 */
	private boolean detectingLoopStopped = false;
	private LocationManager locationManager;


	/**
	 * Shown while the map is being dragged and while a search is pending; `showAddress(null, …)`
	 * selects it.
	 */
	AddressBar searchingState = new AddressBar() {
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
	AddressBar notFoundState = new AddressBar() {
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
	 * Shown when both the reverse geocoder and the point lookup return `Address.EMPTY` for the map
	 * centre.
	 */
	AddressBar districtUnsupportedState = new AddressBar() {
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
	 * Kept separate from `handler`, so cancelling a pending centre search does not also remove a
	 * queued location-loop retry.
	 */
	Handler searchHandler = new Handler();


	private List<AutoInfo> autoInfos = null;

	AddressProvider addressFlow;

	/**
	 * The argument keys written here must match the ones `onCreateView` reads. `specAddrIdent` may
	 * be null, and then the screen starts by detecting the current location.
	 */
	public static frmChooseOnMap newInstance(String backstackTag, boolean isNeedComment,
											String specAddrIdent, String title) {
		Bundle arguments = new Bundle();
        arguments.putString("backstacktag", backstackTag);
		arguments.putBoolean("isNeedComment", isNeedComment);
		arguments.putString("search_address_ident", specAddrIdent);
		arguments.putString("title", title);
		frmChooseOnMap screen = new frmChooseOnMap();
		screen.setArguments(arguments);
		return screen;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		detectingLoopStopped = false;
		if (savedInstanceState != null) {
			// Restoring the flag keeps a recreated screen from restarting location detection after
			// the user has already moved the map or found an address.
			detectingLoopStopped = savedInstanceState.getBoolean("isDetectingLoopStopped", false);
		}

		addressFlow = getService().getSettings().getAddressProvider();
		composingOrder = getService().getOrderState().composing.getData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("isDetectingLoopStopped", detectingLoopStopped);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared for every new view, so camera moves made during setup are not treated as user
		// drags.
		userMoved = false;

		View view = inflater.inflate(R.layout.frmchooseonmap, container, false);
		unbinder = ButterKnife.bind(this, view);

		Bundle arguments = getArguments();
		if (arguments.containsKey("backstacktag")) {
			backstackTag = arguments.getString("backstacktag", null);
		}
		if (arguments.containsKey("isNeedComment")) {
			needComment = arguments.getBoolean("isNeedComment");
		}
		if (arguments.containsKey("title")) {
			title = arguments.getString("title", "");
		}
		if (arguments.containsKey("search_address_ident")) {
			searchAddressIdent = arguments.getString("search_address_ident");
		}

		mapView.onCreate(null);

		// Returning false lets the map still handle the gesture. Any touch stops the location
		// loop. A move cancels the pending search and shows the searching state; lifting the
		// finger marks the move as the user's and schedules a search.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detectingLoopStopped = true;
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						userMoved = true;
						scheduleCenterSearch();
						break;
					case MotionEvent.ACTION_MOVE:
						cancelPendingSearch();
						showAddress(null, null);
						break;
				}
				return false;
			}
		});


		// A fling keeps the camera moving after `ACTION_UP`. Each camera change restarts the 300
		// ms delay, and ongoing movement cancels it, so the search runs once the map settles.
		mapView.addOnCameraDidChangeListener(latLng -> scheduleCenterSearch());
		mapView.addOnCameraIsChangingListener(() -> cancelPendingSearch());


		mapController = new MapMarkerOverlay(mapView);

		ivCurrent.setImageDrawable(getResources().getDrawable(R.drawable.map_man));
		startLocationUpdates();

		// `mapboxMap` is assigned only after the style has loaded, which is why other methods
		// check it for null before moving the camera.
		mapView.getMapAsync(mapboxMap -> {
			final String styleUrl = getResources().getString(R.string.mapbox_lime_styleUrl);
			mapboxMap.setStyle(styleUrl, style -> {
				this.mapboxMap = mapboxMap;
				centerOnCurrentAddress();
				mapboxMap.setMaxZoomPreference(17.0);
				MapHelper.configureMap(mapboxMap.getUiSettings());
			});
		});


		// Without the fine-location permission `locationManager` stays null, and
		// `startLocationUpdates` then reports that no provider was found;
		// `onRequestPermissionsResult` fills it in once the permission is granted.
		if (hasLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			locationManager = (LocationManager) ClientApplication.getInstance()
					.getSystemService(Context.LOCATION_SERVICE);
		} else {
			requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, 201);
		}


		return view;

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs before the fields are cleared, because it still needs the map view.
		MapHelper.applyDeviceWorkaround(mapView);

		mapView = null;
		this.mapboxMap = null;
		mapController = null;
		unbinder.unbind();
	}
	@Override
	public String getTitle() {
		return title;
	}

	//click for current location button
	@OnClick(R.id.fbCurrentLocation)
	void onCurrentLocationClick() {
		detectCurrentLocation();
	}

	//click for ok button
	@OnClick(R.id.btnOK)
	void onOkClick() {
		// Works by reference to the sentinel, so only a real address found by a search or lookup
		// gets past this check.
		if (currentAddress == Address.EMPTY) {
			SnackbarHelper.showSnackbar(getView(), getString(R.string.frmfrommap_addressnotchoosed));
		} else {
			selectAddress(currentAddress);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mapView.onResume();

		// When no provider is enabled, the warning dialog appears at most once every 6 hours
		// (1000·60·60·6 = 21,600,000 ms), and the time it was last shown is stored in the
		// settings.
		boolean isLocProviderFound = startLocationUpdates();
		if (!isLocProviderFound) {
			long curTime = System.currentTimeMillis();
			if (curTime - getService().getSettings().getLastShowGeoWarningTime() > 1000l*60*60*6) {
				getService().getSettings().setLastShowGeoWarningTime(curTime);
				showNoProviderDialog();
			}
		}
		// With a preset identifier, the stored order address is shown; otherwise null switches the
		// bar to the searching state.
		Address addr = (searchAddressIdent!=null)
				?	composingOrder.getAddressByIdent(searchAddressIdent).getAddress()
				:	null;
		showAddress(addr, null);

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Removes any queued location-loop retry, so the loop does not run while the screen is
		// paused.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();

		// A preset, non-empty address means there is nothing to detect, so the location loop is
		// skipped.
		if (searchAddressIdent!=null && composingOrder.getAddressByIdent(searchAddressIdent).getAddress() != Address.EMPTY) {
			detectingLoopStopped = true;
		}
		if (!detectingLoopStopped)
			requestCurrentLocation();

	}

	@Override
	public void onStop() {
		super.onStop();
		mapView.onStop();
		handler.removeCallbacksAndMessages(null);
		stopLocationUpdates();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// the map view is gone once the fragment's view has been destroyed
		if (mapView != null) {
			mapView.onLowMemory();
		}
	}

	@Override
	protected void onTaskDone(int resultCode, Runnable task) {
		// Each branch needs both the right task type and the latest request code of that kind, so
		// a result from a superseded request is dropped.
		if (task instanceof LocationFinder && resultCode == locationRequestCode) {
			handleLocationResult(resultCode, (LocationFinder) task);
		}
		if (task instanceof ReverseGeocodeTask && resultCode == coordRequestCode) {
			handleCoordinateResult((ReverseGeocodeTask) task);
		}
		if (task instanceof PointAddressTask && resultCode == identRequestCode) {
			PointAddressTask geocodetask = (PointAddressTask) task;
			// The point lookup is the second and last step of the centre search. A hit recentres
			// the map on it with `userMoved` cleared, so no new search follows.
			if (geocodetask.address != Address.EMPTY) {
				showAddress(geocodetask.address, null);
				final Point center = geocodetask.address.getPoint();
				if (mapboxMap != null && center != null) {
					userMoved = false;
					mapboxMap.animateCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLng(new LatLng(center.getLat(), center.getLon())));
				}
			} else {
				// If no address is found, the order's from-address is cleared as well, so the
				// order cannot keep an address that was previously shown.
				ComposingOrderData composingOrder = getService().getOrderState().composing.getData();
				currentAddress = Address.EMPTY;
				composingOrder.setAddressFrom(Address.EMPTY);
				showAddressState(districtUnsupportedState);
			}
		}
		super.onTaskDone(resultCode, task);
	}



	/**
	 *
	 * @return true если есть хоть один провайдер
	 */
	private boolean startLocationUpdates() {
		logger.init();
		boolean isFound = false;
		if (locationManager != null) {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isFound = true;
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, getService().getLocationListener());
				Location lastNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				getService().setLastLocation(lastNetworkLocation);
			}


			//check for gps at last, to override location
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isFound = true;
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, getService().getLocationListener());
				Location lastGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				getService().setLastLocation(lastGpsLocation);
			}
		}
		return isFound;
	}

	private void stopLocationUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(getService().getLocationListener());
		}
	}





	/**
	 *  Use selected address
	 */
	private void selectAddress(Address address) {
		// Stops the location loop first, so no later result can replace the address being handed
		// on.
		detectingLoopStopped = true;

		setSelectFromMapFinished(true);
		addressFlow.setAddress(address);
		android.support.v4.app.Fragment nextScreen = addressFlow.createResolvedScreen(getTitle(),
				backstackTag, needComment);
		// A null screen means the provider needs nothing more. The hosting activity, which must be
		// a `frmRedirect`, then pops back to the query's return tag.
		if (nextScreen != null)
			replaceFragmentAnimated(nextScreen);
		else {
			frmRedirect screen = (frmRedirect) getActivity();
			screen.popToTag(addressFlow.getQuery().getReturnTag());
		}
	}

	private void setSelectFromMapFinished(boolean flag) {
		composingOrder.setSelectFromAddressOnMapFinished(flag);
	}


	/**
	 * Method sets state of address
	 */
	protected void showAddress(Address address, String desc) {
		// null means a search is in progress and `Address.EMPTY` means none was found. Both reset
		// `currentAddress`, so OK refuses them.
		if (address == null) {
			currentAddress = Address.EMPTY;
			showAddressState(searchingState);
		} else if (address == Address.EMPTY) {
			currentAddress = Address.EMPTY;
			showAddressState(notFoundState);
		} else {
			currentAddress = address;
			// A custom address with a blank first line is drawn with empty first and third text
			// fields, and the description is not applied.
			if (address instanceof CustomAddress) {
				if (TextUtils.isEmpty(currentAddress.toAddressDisplay().getFirstLine())) {
					AddressBar bar = new AddressDisplay(
							currentAddress.toAddressDisplay().getIconRes(),
							"",
							currentAddress.toAddressDisplay().getSecondLine(),
							"",
							currentAddress.toAddressDisplay().getExtra());
					showAddressState(bar);
					return;
				}
			}
			showAddressState(currentAddress.toAddressDisplay());
			// The organisation description replaces the second line only when it is non-empty and
			// differs from the address's own second line. `desc` is non-null only when the address
			// is a `ServerAddress`, so the cast is reached only in that case.
			if (!TextUtils.isEmpty(desc) && !desc.equals(
					((ServerAddress)address).getAddressInfo().getSecondLine())) {
				tvSecondLine.setText(desc);
			} else {
				tvSecondLine.setText(currentAddress.toAddressDisplay().getSecondLine());
			}
		}
	}

	/*
	 * Sets visual control states
	 */
	void showAddressState(AddressBar state) {
		tvFirstLine.setText(state.getFirstLine());
		tvSecondLine.setText(state.getSecondLine());

		// A null icon clears the background through resource id 0.
		if (state.getIconRes() != null) {
			ivIcon.setBackgroundResource(state.getIconRes());
		} else {
			ivIcon.setBackgroundResource(0);
		}
	}



	/**
	 * Runs once the map style has loaded. A known point is shown at zoom 16; otherwise the overlay
	 * moves the map to the district.
	 */
	private void centerOnCurrentAddress() {
		Point p = currentAddress.getPoint();
		if (p != null) {
			userMoved = false;
			mapboxMap.moveCamera(com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(p.getLat(), p.getLon()), 16.0d));
		} else {
			userMoved = false;
			mapController.moveToDistrict();
		}
	}

	/*
	 * Cancels previous search address
	 */
	void cancelPendingSearch() {
		searchHandler.removeCallbacksAndMessages(null);
	}

	void scheduleCenterSearch() {
		cancelPendingSearch();

		// Only a move made by the user triggers a search.
		if (!userMoved) return; // не перетаскивают карту - не реагируем

		showAddress(null, null);
		// The 300 ms delay combines a burst of camera changes into one search; if the fragment is
		// no longer started when it fires, it does nothing.
		searchHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isStarted()) return;
				searchAtCenter();
			}
		}, 300);
	}


	protected void searchAtCenter() {
		if (!userMoved) return; // не перетаскивают карту - не реагируем
		if (mapboxMap == null) return;
		logger.init();

		// Cleared before the request starts, so camera changes that follow do not queue another
		// search for the same move.
		userMoved= false; // событие обработали, поэтому сброс

		LatLng center = mapboxMap.getCameraPosition().target;
		if (center != null) {

			// The radius is a quarter of the visible width, in km, with
			// `Settings.CLOSEST_RANGE_SEARCH_KM` as the minimum. For example, 1080 px at 2 m/px
			// gives 1080·2/4000 = 0.54 km.
			double scale = mapboxMap.getProjection().getMetersPerPixelAtLatitude(center.getLatitude());
			double km = Math.max(mapView.getWidth()*scale/4000.0, Settings.CLOSEST_RANGE_SEARCH_KM);
			coordRequestCode = runInBackground(new ReverseGeocodeTask(center, km));

		} else {
			showAddress(Address.EMPTY, null);
		}
	}


	/**
	 * Method that handles result of address search at center
	 */
	private void handleCoordinateResult(ReverseGeocodeTask task) {

		// A hit is shown with its organisation description and the map centres on it. A miss falls
		// back to `PointAddressTask` at the point that was searched.
		if (task.address != Address.EMPTY) {
			String desc = null;
			if (task.address instanceof ServerAddress) {
				ServerAddress serverAddress = (ServerAddress) task.address;
				desc = serverAddress.getAddressInfo().getSecondLineOrgs();
			}
			showAddress(task.address, desc);

			final Point center = task.address.getPoint();
			if (mapboxMap != null && center != null) {
				userMoved = false;
                mapboxMap.animateCamera(
                		com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLng(new LatLng(center.getLat(), center.getLon())));
			}
		} else {
			identRequestCode = runInBackground(new PointAddressTask(task.getLatLng()));
		}
	}


	/*
	 * Restarts detection of the current location on user request
	 */
	private void detectCurrentLocation() {
		// Does not wait for the permission answer; LocationFinder.isProviderAvailable decides
		// whether the provider dialog is shown.
		if (!hasLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, 201);
		}
		logger.init();
		if (!LocationFinder.isProviderAvailable()) {
			showNoProviderDialog();
			return;
		}
		detectingLoopStopped = false;
		showAddress(null, null);
		requestCurrentLocation();
	}

	private void requestCurrentLocation() {
		logger.init();

		cancelPendingSearch();
		startLocationUpdates();
		// Recording the new code makes `onTaskDone` ignore any earlier location result still
		// arriving.
		locationRequestCode = runInBackground(new LocationFinder());
	}



	private void handleLocationResult(int resultCode, LocationFinder finder) {
		logger.init();
		cancelPendingSearch();

		// The retry is posted before the result is examined. A hit clears the flag below, and the
		// queued runnable checks the flag again before requesting.
		if (!detectingLoopStopped)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!detectingLoopStopped && isStarted())
						requestCurrentLocation();
				}
			}, 3000);


		// Finding an address stops the loop. Coordinates without an address move the camera there
		// but still show "not found"; failures only show "not found", and the loop continues.
		switch (finder.state) {
			case FOUND_ADDRESS_EXACT:
			case FOUND_ADDRESS_NEAREST:
				detectingLoopStopped = true;
				String desc = null;
				if (finder.foundAddress instanceof ServerAddress) {
					ServerAddress serverAddress = (ServerAddress) finder.foundAddress;
					desc = serverAddress.getAddressInfo().getSecondLineOrgs();
				}
				showAddress(finder.foundAddress, desc);

				Point point = finder.foundAddress.getPoint();
				if (mapboxMap != null && point != null) {
					Location currentLoc = getService().getLastLocation();
					// Zoom comes from the last fix's accuracy; without a fix it falls back to 16.
					float zoom = (currentLoc != null
							? computeZoom(currentLoc.getAccuracy(), currentLoc.getLatitude())
							: 16f);

					userMoved = false;
                    mapboxMap.animateCamera(
                    		com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(point.getLat(), point.getLon()), zoom), 1000);
				}
				break;
			case FOUND_LOCATION:
				showAddress(Address.EMPTY, null);

				Location current = getService().getLastLocation();
				if (mapboxMap != null && current != null) {
					userMoved = false;
					float zoom = computeZoom(current.getAccuracy(), current.getLatitude());
					mapboxMap.animateCamera(
							com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newLatLngZoom(new LatLng(current.getLatitude(), current.getLongitude()), zoom), 1000);
				}
				break;
			case FAIL_NO_COORD:
			case FAIL_NO_PROVIDER:
				showAddress(Address.EMPTY, null);
				break;
		}
	}



	/**
	 * Picks the zoom at which the accuracy radius spans about a fixed share of the shorter view
	 * side, capped at 16. For example, 1080 px, equator, radius 1000 m: 1080/3200·40e6 = 13.5e6,
	 * /1000 = 13500, log2 ≈ 13.72. With a radius of 20 m the result is ≈ 19.4, which is capped at
	 * 16.
	 */
	private float computeZoom(double radius, double latitude) {
		// 40e6 - length of earth equator in meters
		double zoom =
				Math.min(
						Math.log(
								(Math.min((double) mapView.getWidth(), (double) mapView.getHeight()) / 3200.0
										* 40e6
										* Math.cos(latitude * Math.PI / 180.0)

								)/radius)/Math.log(2d),
						16d);
		logger.info("radius="+radius+", zoom="+zoom);
		return (float)zoom;
	}


	protected void showNoProviderDialog() {
		// Without the permission the dialog is not shown at all, because enabling providers would
		// not help.
		if (!hasLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			return;
		}
		final android.support.v7.app.AlertDialog.Builder dlg = new android.support.v7.app.AlertDialog.Builder(
				getActivity());
		dlg.setTitle(R.string.no_provider_found_title);
		dlg.setMessage(R.string.no_provider_found_desc);
		dlg.setPositiveButton(R.string.app_set_on,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
		dlg.setNegativeButton(R.string.app_cancel, null);

		dlg.show();
	}

	private boolean hasLocationPermission(String permission) {
		return PermissionHelper.getInstance().isPermissionGranted(getContext(), permission);
	}

	private void requestLocationPermission(String permission, int requestCode) {
		PermissionHelper.getInstance().requestPermission(this, permission, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 201 matches the requests made in `onCreateView` and `detectCurrentLocation`; once
		// the permission is granted, the location manager is obtained and updates start.
		if (requestCode == 201) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//GPS permission granted
				locationManager = (LocationManager) ClientApplication.getInstance()
						.getSystemService(Context.LOCATION_SERVICE);
				startLocationUpdates();
			}
		}
	}
}
