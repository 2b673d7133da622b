/*
 * Looks up six views of the payment part of the frmchecktrip layout by id and stores them in
 * fields of frmCheckTripAskPayment, and unbind clears those fields again. The constructor needs
 * the inflated view as source, and unbind may run only once per binding.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

/**
 * Binds the payment part of frmchecktrip.
 */
public class frmCheckTripAskPayment_ViewBinding implements Unbinder {
  private frmCheckTripAskPayment target;

  public frmCheckTripAskPayment_ViewBinding(frmCheckTripAskPayment target, View source) {
    this.target = target;

    // Each Butter Knife lookup throws if the id is missing from source or the view has the wrong
    // type, and the quoted field name appears in the message.
    target.liPayType = Utils.findRequiredViewAsType(source, R.id.liPayType, "field 'liPayType'", ListItemWidget.class);
    target.btnPay = Utils.findRequiredViewAsType(source, R.id.btnPay, "field 'btnPay'", Button.class);
    target.btnPayCash = Utils.findRequiredViewAsType(source, R.id.btnPayCash, "field 'btnPayCash'", Button.class);
    target.llPay = Utils.findRequiredViewAsType(source, R.id.llPay, "field 'llPay'", LinearLayout.class);
    target.llTips = Utils.findRequiredViewAsType(source, R.id.llTips, "field 'llTips'", LinearLayout.class);
    target.llTipsList = Utils.findRequiredViewAsType(source, R.id.llTipsList, "field 'llTipsList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    frmCheckTripAskPayment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw rather than silently running
    // again.
    this.target = null;

    target.liPayType = null;
    target.btnPay = null;
    target.btnPayCash = null;
    target.llPay = null;
    target.llTips = null;
    target.llTipsList = null;
  }
}
