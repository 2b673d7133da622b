/*
 * Binds the activity's eleven view fields to views found by id under a root view, and clears those
 * fields on unbind.
 */
package lime.taxi.key.lib.ngui.orderprogress;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public final class frmAlternateOption_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks bindings already cleared.
   */
  private frmAlternateOption target;

  /**
   * Each lookup throws if the id is missing or the view has another type, so the layout and the
   * fields must match.
   */
  public frmAlternateOption_ViewBinding(frmAlternateOption target, View source) {
    this.target = target;

    target.alterOptionUserInfo = Utils.findRequiredViewAsType(source, R.id.tvAlterOptionUserInfo, "field 'alterOptionUserInfo'", TextView.class);
    target.tvOptiondescruser = Utils.findRequiredViewAsType(source, R.id.tvOptiondescruser, "field 'tvOptiondescruser'", TextView.class);
    target.tvPriceUpInfo = Utils.findRequiredViewAsType(source, R.id.tvPriceUpInfo, "field 'tvPriceUpInfo'", TextView.class);
    target.tvTariffname = Utils.findRequiredViewAsType(source, R.id.tvTariffname, "field 'tvTariffname'", TextView.class);
    target.tvPriceUp = Utils.findRequiredViewAsType(source, R.id.tvPriceUp, "field 'tvPriceUp'", TextView.class);
    target.llPriceUp = Utils.findRequiredViewAsType(source, R.id.llPriceUp, "field 'llPriceUp'", LinearLayout.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.llDetail, "field 'llDetail'", LinearLayout.class);
    target.llOtherInfo = Utils.findRequiredViewAsType(source, R.id.llOtherInfo, "field 'llOtherInfo'", LinearLayout.class);
    target.btnOK = Utils.findRequiredViewAsType(source, R.id.btnOK, "field 'btnOK'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    frmAlternateOption target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, so code that touches them after unbind
    // fails.
    target.alterOptionUserInfo = null;
    target.tvOptiondescruser = null;
    target.tvPriceUpInfo = null;
    target.tvTariffname = null;
    target.tvPriceUp = null;
    target.llPriceUp = null;
    target.llDetail = null;
    target.llOtherInfo = null;
    target.btnOK = null;
    target.btnCancel = null;
    target.tvTitle = null;
  }
}
