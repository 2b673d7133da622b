/*
 * Trip-in-progress state that collects track points from each nonempty batch of track data and
 * signals the manager after each one. Points and the last timestamp are reset each time the state
 * is entered.
 */
package lime.taxi.key.lib.service.state;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;
import lime.taxi.taxiclient.webAPIv2.Point;

public class TrackState extends OrderState {
  /**
   * Points grow across batches. For example, batches of 3 and then 2 coordinates leave 5 points,
   * and lastTimestamp holds the second batch's value.
   */
  List<Point> points = new ArrayList<>();
  private Long lastTimestamp = null;

  public TrackState(AppStateManager stateMachine) {
    super(stateMachine);
  }

  /**
   * Null until the first nonempty batch after entering the state.
   */
  public Long getLastTimestamp() {
    return lastTimestamp;
  }

  @Override public void onRefresh() {
    super.onRefresh();
    points = new ArrayList<>();
    lastTimestamp = null;
    getService().getAnalyticsReporter().reportOrderTripStarted();
  }

  /**
   * Returns a copy, so callers cannot change the stored list.
   */
  public List<Point> getPoints() {
    return new ArrayList<>(points);
  }

  @Override
  public String getDescription() {
    Context baseContext = ClientApplication.getAppContext();
    Resources resources = baseContext.getResources();
    return resources.getString(R.string.state_progresstrip_descr);
  }

  @Override
  public void onTrackDataReceived(ParamRespTrackData orderTrackData) {
    // Null or empty batches are ignored: the timestamp and points stay as they were, and
    // notifyOrderUpdated is not called.
    if (orderTrackData != null && orderTrackData.getCoords() != null && orderTrackData.getCoords().size() > 0) {
      this.lastTimestamp = orderTrackData.getLastTimestamp();
      this.points.addAll(orderTrackData.getCoords());
      this.getStateMachine().notifyOrderUpdated(getOrderInfo());
    }
  }
}
