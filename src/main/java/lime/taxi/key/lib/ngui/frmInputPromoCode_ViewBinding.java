/*
 * Links the views of the promo-code activity to its fields by ID. Utils.findRequiredViewAsType
 * throws if a view is missing or has the wrong type. unbind sets every field back to null.
 */
package lime.taxi.key.lib.ngui;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmInputPromoCode_ViewBinding implements Unbinder {
  private frmInputPromoCode target;

  /**
   * The description strings are used only in the exception thrown when a view cannot be found or
   * cast.
   */
  public frmInputPromoCode_ViewBinding(frmInputPromoCode target, View source) {
    this.target = target;

    target.edPromoCode = Utils.findRequiredViewAsType(source, R.id.edPromoCode, "field 'edPromoCode'", EditText.class);
    target.layPromoCode = Utils.findRequiredViewAsType(source, R.id.layPromoCode, "field 'layPromoCode'", TextInputLayout.class);
    target.btnOK = Utils.findRequiredViewAsType(source, R.id.btnOK, "field 'btnOK'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.tvRegisterPromoCodeInfo = Utils.findRequiredViewAsType(source, R.id.tvRegisterPromoCodeInfo, "field 'tvRegisterPromoCodeInfo'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    frmInputPromoCode target = this.target;
    // A second unbind call fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edPromoCode = null;
    target.layPromoCode = null;
    target.btnOK = null;
    target.btnCancel = null;
    target.tvRegisterPromoCodeInfo = null;
    target.tvTitle = null;
  }
}
