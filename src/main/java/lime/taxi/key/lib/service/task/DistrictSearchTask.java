package lime.taxi.key.lib.service.task;

import android.location.Location;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.helpers.DistrictDistanceCalculator;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.state.DistrictLoadState;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;
import lime.taxi.taxiclient.webAPIv2.Point;

// Loads the district list, then polls the last known location for up to 30 s
// to find the nearest district within 15 km.
public final class DistrictSearchTask implements Runnable {
    private DistrictInfo nearestDistrict;
    public List<? extends DistrictInfo> districtInfoList;
    private final int pollInterval = 1000;
    private OrderController orderController = OrderController.getInstance();

    public final DistrictInfo getNearestDistrict() {
        return this.nearestDistrict;
    }

    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private volatile DistrictSearchTask.SearchRepeatTask searchRepeat = new SearchRepeatTask();
    private boolean searchStarted;

    @Override
    public void run() {
        ParamRespDistricts districts = orderController.loadDistricts();
        // Without an answer there is nothing to search, and no district is found.
        if (districts == null)
            return;
        List<DistrictInfo> districtList = districts.getDistrictList();
        this.districtInfoList = districtList;

        // The first poll runs on this thread at once, in the loop's first pass; later polls are
        // scheduled on the executor. Blocks the caller, checking every 500 ms, until searchRepeat
        // is cleared, either by a known location or by the 30 s limit.
        while (this.searchRepeat != null) {
            if (!searchStarted) {
                searchRepeat.run();
                searchStarted = true;
            }
            try {
                Thread.sleep(pollInterval / 2);
            } catch (InterruptedException e) {
            }
        }
        // The search is over; the executor's thread ends with it.
        executor.shutdown();
    }

    private final void scheduleRefresh(long millis) {
        if (this.searchRepeat == null) {
            return;
        }
        // Pending polls are dropped first, so at most one stays queued.
        this.executor.getQueue().clear();
        this.executor.schedule(this.searchRepeat, millis, TimeUnit.MILLISECONDS);

    }

    private final void refreshNearest() {
        OrderController session = this.orderController;
        Location location = session.getLastLocation();
        if (location != null) {
            List<? extends DistrictInfo> districts = this.districtInfoList;
            // With one district or none, no search is done and nearestDistrict keeps its value.
            if (districts.size() > 1) {
                nearestDistrict = findNearestDistrict(location);
            }

            // Any non-null location ends polling, whether or not a district was found.
            this.searchRepeat = null;
        }
    }

    /**
     * Returns null when the configured district is within 15 km and districts are not being
     * chosen, or when no district lies within 15 km.
     */
    private final DistrictInfo findNearestDistrict(Location location) {
        DistrictInfo nd = null;
        double nearest = 0.0D;
        Point location_ = new Point(location.getLatitude(), location.getLongitude());
        OrderController session = this.orderController;

        Settings settings = session.getSettings();
        ParamRespConfig config = settings.getCurrentConfig();
        DistrictInfo current = config.getDistrictInfo();

        // Keep the configured district while it is still close enough, unless districts are being chosen now
        if (current != null) {
            OrderController session2 = OrderController.getInstance();
            AppStateManager mAppState = session2.getOrderState();
            if (!(mAppState.getCurrentState() instanceof DistrictLoadState))
                if (DistrictDistanceCalculator.INSTANCE.distanceToDistrict(location_, current) <= 15000.0)
                    return null;
        }

        Iterator<? extends DistrictInfo> districtIterator = this.districtInfoList.iterator();

        while (districtIterator.hasNext()) {
            DistrictInfo district = districtIterator.next();
            double distance = DistrictDistanceCalculator.INSTANCE.distanceToDistrict(location_, district);
            // Keeps the strictly closest district within the limit; on a tie the earlier one wins.
            if ((nd == null || distance < nearest) && distance <= 15000.0) {
                nd = district;
                nearest = distance;
            }
        }

        return nd;
    }



    private final class SearchRepeatTask implements Runnable {
        private int elapsed;
        private final int maxWait = 30000;

        @Override
        public void run() {
            // elapsed grows by 1000 per run, so with maxWait 30000 the task runs up to 31 times
            // (elapsed 0 to 30000) before stopping the search.
            if (this.elapsed <= this.maxWait) {
                this.elapsed += pollInterval;
                refreshNearest();
                scheduleRefresh((long) pollInterval);
            } else {
                searchRepeat = null;
            }

        }

    }
}
