/*
 * onCreate loads the districts through DistrictsTask, and onTaskFinished routes each finished
 * task. A districts result fills the list or shows the empty retry view, and a search result with
 * a nearest district selects it. Showing a list starts the nearest search, which first asks for
 * fine-location permission and resumes in onRequestPermissionsResult. The search registers the
 * service manager's location listener on the enabled network and GPS providers, and onDestroy
 * removes that listener.
 */
package lime.taxi.key.lib.ngui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.helper.PermissionHelper;
import lime.taxi.key.lib.service.task.DistrictSearchTask;
import lime.taxi.key.lib.service.task.DistrictsTask;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;

/**
 * District choice, shown in the district state. The districts come from the server; a tap hands
 * the district to the state manager, which starts sign-in for it. Once the list is shown, a
 * location search runs alongside, and a district found within reach is taken without a tap.
 */
public class FirstRunActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult to resume the nearest search.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 301;

    private ListView listView;
    private TextView emptyView;
    /**
     * Replaced together with the adapter in showDistricts, so a click at position i indexes the
     * same district that row shows.
     */
    private List<DistrictInfo> districts = new ArrayList<DistrictInfo>();
    /**
     * Set only once permission is granted and the search starts. onDestroy treats null as no
     * updates requested.
     */
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmfirstrun);
        listView = (ListView) findViewById(R.id.listDistricts);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectDistrict(districts.get(i));
            }
        });
        // The empty view doubles as the retry button after a failed load.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDistricts();
            }
        });
        loadDistricts();
    }

    private void loadDistricts() {
        // Hidden while loading; showDistricts shows it again only when the result is null or
        // empty.
        emptyView.setVisibility(View.GONE);
        execute(new DistrictsTask());
    }

    @Override
    protected void onTaskFinished(int taskId, Runnable action) {
        // Both checks run for every task rather than as else-branches, and each matches only its
        // own task type.
        if (action instanceof DistrictsTask) {
            showDistricts(((DistrictsTask) action).districts);
        }
        // A search that found no district returns null and leaves the choice to a tap.
        if (action instanceof DistrictSearchTask && ((DistrictSearchTask) action).getNearestDistrict() != null) {
            selectDistrict(((DistrictSearchTask) action).getNearestDistrict());
        }
    }

    private void showDistricts(List<DistrictInfo> list) {
        // A failed or empty load hides the list and shows the retry view but keeps the previous
        // districts field.
        if (list == null || list.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        districts = list;
        List<String> names = new ArrayList<String>();
        for (DistrictInfo district : list) {
            names.add(district.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setVisibility(View.VISIBLE);
        // Started only after a non-empty list, so an automatic selection happens with the list
        // already on screen.
        startNearestSearch();
    }

    private void selectDistrict(DistrictInfo district) {
        getServiceManager().getOrderState().onDistrictInfo(district);
    }

    /**
     * DistrictSearchTask reads the controller's last location, so the location updates feed it
     * while it runs.
     */
    private void startNearestSearch() {
        // Without permission it asks and returns. The search restarts only if the user grants;
        // otherwise the user picks by tap.
        if (!PermissionHelper.getInstance().isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionHelper.getInstance().requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION_REQUEST);
            return;
        }
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Both providers are tried. Each enabled one gets updates with no minimum time or
        // distance, and its last known fix is handed to the service manager before the search
        // starts.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, getServiceManager().getLocationListener());
                getServiceManager().updateLastKnownLocation(locationManager.getLastKnownLocation(provider));
            }
        }
        executeSilently(new DistrictSearchTask());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since exactly one permission was requested.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startNearestSearch();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when permission was never granted, so there are no updates to remove.
        if (locationManager != null) {
            locationManager.removeUpdates(getServiceManager().getLocationListener());
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving the district choice ends the app's run, as back does on the sign-in screen.
        getServiceManager().getOrderState().onStart();
    }
}
