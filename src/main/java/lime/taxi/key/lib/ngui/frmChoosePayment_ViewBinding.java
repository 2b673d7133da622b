/*
 * Connects the fragment's view fields to the views in its inflated layout. The constructor looks
 * up each id and casts it, failing with a message that names the field when a view is missing or
 * has another type. unbind nulls those fields and forgets the fragment. A second call throws.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmChoosePayment_ViewBinding implements Unbinder {
  private frmChoosePayment target;

  public frmChoosePayment_ViewBinding(frmChoosePayment target, View source) {
    this.target = target;

    target.llPaymentVariant = Utils.findRequiredViewAsType(source, R.id.llPaymentVariant, "field 'llPaymentVariant'", LinearLayout.class);
    target.llCoupons = Utils.findRequiredViewAsType(source, R.id.llCoupons, "field 'llCoupons'", LinearLayout.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tvCoupon, "field 'tvCoupon'", TextView.class);
  }

  @Override
  public void unbind() {
    frmChoosePayment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPaymentVariant = null;
    target.llCoupons = null;
    target.tvCoupon = null;
  }
}
