/*
 * ButterKnife binding for frmTripHistoryRec. The constructor looks up seven views by id in the
 * source view and assigns them to the target's fields. unbind sets those fields back to null. Each
 * lookup is required, so a missing view or a view of the wrong type makes binding throw instead of
 * leaving a field null.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mapbox.mapboxsdk.maps.MapView;

import lime.taxi.key.id88.R;

public class frmTripHistoryRec_ViewBinding implements Unbinder {
  private frmTripHistoryRec target;

  public frmTripHistoryRec_ViewBinding(frmTripHistoryRec target, View source) {
    this.target = target;

    target.liTime = Utils.findRequiredViewAsType(source, R.id.liTime, "field 'liTime'", ListItemWidget.class);
    target.llCost = Utils.findRequiredViewAsType(source, R.id.llCost, "field 'llCost'", LinearLayout.class);
    target.tvCostVal = Utils.findRequiredViewAsType(source, R.id.tvCostVal, "field 'tvCostVal'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.tvBonusPay = Utils.findRequiredViewAsType(source, R.id.tvBonusPay, "field 'tvBonusPay'", TextView.class);
    target.tvBonusAcc = Utils.findRequiredViewAsType(source, R.id.tvBonusAcc, "field 'tvBonusAcc'", TextView.class);
    target.llAddreses = Utils.findRequiredViewAsType(source, R.id.llAddreses, "field 'llAddreses'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    frmTripHistoryRec target = this.target;
    // Clearing target first makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liTime = null;
    target.llCost = null;
    target.tvCostVal = null;
    target.mapView = null;
    target.tvBonusPay = null;
    target.tvBonusAcc = null;
    target.llAddreses = null;
  }
}
