package lime.taxi.key.lib.service.task;

import java.util.List;

import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;
import lime.taxi.taxiclient.webAPIv2.Point;

/**
 * Loads the whole recorded track of a trip (no start timestamp). coords stays null when the
 * request fails or the server has no track.
 */
public class TripInfoTask implements Runnable {
    private final String refId;
    public List<Point> coords;

    public TripInfoTask(String refId) {
        this.refId = refId;
    }

    public void run() {
        try {
            ParamRespTrackData data = OrderController.getInstance().getTrackData(refId, null);
            if (data != null) {
                coords = data.getCoords();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logError("getTrackData error ", e);
        }
    }
}
