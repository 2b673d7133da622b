/*
 * Shows one past trip: a map a quarter of the screen high, the trip time, cost and bonus lines,
 * and the trip's addresses. The TripInfo arrives as JSON in the arguments. When the view is
 * created it is parsed, and a TripInfoTask fetches the route by refid. onTaskDone stores the
 * coordinates and calls updateDisplayState, which fills the text and then calls updateMap to draw
 * the route and markers. Deleting runs an ImportPhonesTask with the trip's refid and closes the
 * screen when it finishes.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.AddressMapHelper;
import lime.taxi.key.lib.helpers.MapHelper;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.widget.AddressItemView;
import lime.taxi.key.lib.service.task.ImportPhonesTask;
import lime.taxi.key.lib.service.task.TripInfoTask;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;
import lime.taxi.taxiclient.webAPIv2.TripInfo;

public class frmTripHistoryRec extends BaseFragment {
    /**
     * The argument key shared by newInstance and loadTripFromArgs.
     */
    private static String tripInfoKey = "tripinfo";
    @BindView(R.id.mapView)
    MapView mapView;
    @BindView(R.id.liTime)
    ListItemWidget liTime;
    @BindView(R.id.llAddreses)
    LinearLayout llAddreses;
    @BindView(R.id.llCost)
    LinearLayout llCost;
    @BindView(R.id.tvCostVal)
    TextView tvCostVal;
    @BindView(R.id.tvBonusPay)
    TextView tvBonusPay;
    @BindView(R.id.tvBonusAcc)
    TextView tvBonusAcc;
    private TripInfo tripInfo;
    private MapMarkerOverlay markerOverlay;
    private Handler handler = new Handler();
    public static frmTripHistoryRec newInstance(TripInfo tripInfo) {
        Bundle args = new Bundle();

        // The trip is serialised to a JSON string to fit in the Bundle. If serialisation fails the
        // key holds null, and the screen closes itself when it is created.
        ObjectMapper om = new ObjectMapper();
        String tripJson;
        try {
            tripJson = om.writeValueAsString(tripInfo);
        } catch (JsonProcessingException e) {
            tripJson = null;
            e.printStackTrace();
        }
        args.putString(tripInfoKey, tripJson);
        frmTripHistoryRec fragment = new frmTripHistoryRec();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.frmtriphistory_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frmtriphistoryrec, container, false);
        ButterKnife.bind(this, v);
        // A null bundle is passed, so the map does not restore any saved state of its own.
        mapView.onCreate(null);
        loadTripFromArgs(savedInstanceState);
        markerOverlay = new MapMarkerOverlay(mapView);
        return v;
    }

    /**
     * The map size is set only on a first creation, not on restore. The trip is read from the
     * arguments on every creation, so a restored screen shows it again.
     */
    private void loadTripFromArgs(Bundle savedInstanceState) {
        // установка размера карты
        if (savedInstanceState == null) {
            // Получаем размер экрана смартфона и высчитываем то, какую часть экрана будет занимать карта
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Задаем LayoutParams принудительно для карты
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels / 4);
            // Example: a screen height of 1920 pixels gives a map 480 pixels high.
            mapView.setLayoutParams(lParams);
        }
        // загрузка данных о поездке
        String tripJson = getArguments().getString(tripInfoKey);
        if (tripJson != null) {
            ObjectMapper om = new ObjectMapper();
            try {
                tripInfo = om.readValue(tripJson, TripInfo.class);
                // The route coordinates are fetched separately by refid and set on tripInfo in
                // onTaskDone.
                TripInfoTask task = new TripInfoTask(tripInfo.getRefid());
                runWithProgress(task);
            } catch (IOException e) {
                // If parsing fails, tripInfo stays null and no task runs.
                e.printStackTrace();
            }
        } else {
            // With no trip in the arguments there is nothing to show, so the screen leaves.
            popBackStack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map and overlay references are dropped with the view, and pending handler callbacks
        // are removed.
        MapHelper.applyDeviceWorkaround(mapView);
        mapView = null;
        markerOverlay = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_triphistoryrec, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.menu_delete){
            deleteTrip();
            return true;
        }
        // Items other than delete are not handled here.
        return false;
    }

    @Override
    protected void onTaskDone(int taskId, Runnable task) {
        if (task instanceof TripInfoTask) {
            TripInfoTask infoTask = (TripInfoTask) task;
            // The fetched coordinates replace the trip's coordinates before the screen is redrawn.
            tripInfo.setCoords(infoTask.coords);
            updateDisplayState();
        }
        if (task instanceof ImportPhonesTask) {
            // ImportPhonesTask is the task started by deleteTrip; when it finishes, this screen
            // closes.
            popBackStack();
        }

        super.onTaskDone(taskId, task);
    }

    private void deleteTrip() {
        // The task takes a list, here holding only this trip's refid.
        List<String> refids = Arrays.asList(tripInfo.getRefid());
        ImportPhonesTask deleteTask = new ImportPhonesTask(refids);
        runWithProgress(deleteTask);
    }

    private void updateDisplayState() {
        logger.info("call onUpdateDisplayState (this.isStarted()=" + isStarted() + ")");
        // Views are updated only while the fragment is started.
        if (!isStarted())
            return;

        liTime.setFirstLine(formatters.dateTimeFormat.format(tripInfo.getEndtime()));
        // The cost block shows only for a positive cost, and each bonus line only for a positive
        // sum. Example: cost 250, bonus paid 0, bonus added 10 shows the cost and the added-bonus
        // line and hides the charged-bonus line.
        if (tripInfo != null && tripInfo.getCost() > 0) {
            llCost.setVisibility(View.VISIBLE);
            tvCostVal.setText(getString(R.string.cost_exact, formatters.converter.format(tripInfo.getCost())));
            if (tripInfo.getBonusPaySum() > 0) {
                tvBonusPay.setVisibility(View.VISIBLE);
                tvBonusPay.setText(getString(R.string.frmchecktrip_chargedbonus, formatters.converter.format(tripInfo.getBonusPaySum())));
            } else {
                tvBonusPay.setVisibility(View.GONE);
            }
            if (tripInfo.getBonusAccSum() > 0) {
                tvBonusAcc.setVisibility(View.VISIBLE);
                tvBonusAcc.setText(getString(R.string.frmchecktrip_addedbonus, formatters.converter.format(tripInfo.getBonusAccSum())));
            } else {
                tvBonusAcc.setVisibility(View.GONE);
            }
        } else {
            llCost.setVisibility(View.GONE);
            tvBonusPay.setVisibility(View.GONE);
            tvBonusAcc.setVisibility(View.GONE);
        }
        // Addresses are rebuilt from tripInfo; entries without usable coordinates are dropped.
        List<Address> addresses = buildAddressList();
        AddressMapHelper addrHelper = new AddressMapHelper(addresses);



        // The helper's idents are 1-based; inserting at i - 1 puts each row at its trip order,
        // ahead of any children already in the layout.
        for (int i = 1; i <= addresses.size(); i++) {
            String ident = addrHelper.getNthIdent(i);
            AddressMapHelper.AddressForMainForm address = addrHelper.getAddressByIdent(ident);
            View itemView = AddressItemView.create(getActivity(), address,ident,null,null,false,false);
            llAddreses.addView(itemView, i - 1);
        }
        updateMap();
    }

    private void updateMap() {
        // Drawing waits until both the map and its style have loaded. clear removes the previous
        // route and markers before the redraw.
        mapView.getMapAsync((mapboxMap) -> {
            mapboxMap.setStyle(getResources().getString(R.string.mapbox_lime_styleUrl), (style) -> {
                mapboxMap.clear();
                if (tripInfo != null) {
                    List<Point> coords = tripInfo.getCoords();
                    // A route is drawn only when at least one point exists.
                    if (coords !=null && coords.size()>0){
                        List<LatLng> latLngs = new ArrayList<>();
                        for (Point coord: coords
                             ) {
                            latLngs.add(new LatLng(coord.getLat(),coord.getLon()));
                        }
                        markerOverlay.setRoute(latLngs);
                    }

                }
                List<Address> addresses = buildAddressList();
                AddressMapHelper addrHelper = new AddressMapHelper(addresses);

                for (int i = 1; i <= addresses.size(); i++) {
                    AddressMapHelper.AddressForMainForm address = addrHelper.getAddressByIdent(
                            addrHelper.getNthIdent(i));
                    LatLng point;
                    // An address without a point is skipped, but i still counts it, so the first
                    // and last checks use list positions.
                    if (address.getAddress().getPoint()!=null){
                         point = new LatLng(
                                address.getAddress().getPoint().getLat(),
                                address.getAddress().getPoint().getLon()
                        );
                    }else continue;

                    // The first address gets the user marker. When a route is known, the marker
                    // goes on the route's first point instead of the address point. Middle
                    // addresses get no marker.
                    if (i == 1) {
                        if (tripInfo != null && tripInfo.getCoords() != null && tripInfo.getCoords().size() > 0) {
                            markerOverlay.showUserMarker(
                                    new LatLng(
                                            tripInfo.getCoords().get(0).getLat(),
                                            tripInfo.getCoords().get(0).getLon()
                                    )
                            );
                        } else {
                            markerOverlay.showUserMarker(point);
                        }
                    } else if (i == addresses.size()) {
                        if (tripInfo != null && tripInfo.getCoords() != null && tripInfo.getCoords().size() > 0 && i == addresses.size()) {
                            markerOverlay.addStopMarker(
                                    new LatLng(
                                            tripInfo.getCoords().get(tripInfo.getCoords().size() - 1).getLat(),
                                            tripInfo.getCoords().get(tripInfo.getCoords().size() - 1).getLon()
                                    )
                            );
                        } else {
                            markerOverlay.addStopMarker(point);
                        }
                    }
                }
                // The camera is fitted to the markers only after all of them are placed.
                markerOverlay.fitCameraToMarkers();
                MapHelper.configureMap(mapboxMap.getUiSettings());
            });
        });


    }


    private List<Address> buildAddressList() {
        List<Address> addresses = new ArrayList<>();
        for (ShortAddressInfo shortAddr : tripInfo.getAddressList()) {
            // Entries are skipped when the coordinate is null or when either latitude or longitude
            // is exactly 0.
            if (shortAddr.getCoord() == null || shortAddr.getCoord().getLat() == 0 || shortAddr.getCoord().getLon() == 0)
                continue; // не тащим те адреса, которые не содержат координат

            // если надо, то строим адрес напрямую на основе информации о поездке.
            if (shortAddr.getSerAddress() instanceof SerializedLimeAddress) {
                // Lime addresses are built directly from the trip data: the index, the type and
                // the coordinates.
                RespAddressInfo address = new RespAddressInfo();
                address.setIdx(((SerializedLimeAddress) shortAddr.getSerAddress()).getIdx());
                address.setType(shortAddr.getSerAddress().getType());
                // The text goes into the street name for "building" and into the first line for
                // "city" or "place"; other types get no text.
                if (address.getType().equals("building"))
                    address.setUlicaName(shortAddr.getAddress());
                else if (address.getType().equals("city") || address.getType().equals("place"))
                    address.setFirstLine(shortAddr.getAddress());
                address.setCoords(shortAddr.getCoord());
                addresses.add(ServerAddress.factory.create(address, null));
                continue;
            } else {
                AddressProvider provider = getService().getSettings().getAddressProvider();
                // Every other serialised address is turned into an Address by the shared provider.
                addresses.add(provider.createAddress(shortAddr.getSerAddress()));
            }
        }

        return addresses;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView needs each fragment lifecycle step forwarded to it, here and in the methods
        // below.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();

    }

}
