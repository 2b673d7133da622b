/*
 * ButterKnife binding for frmUserInfo. It assigns the two input layouts, the two edit fields and
 * the phone TextView to the target's fields. It also routes clicks on tvPhone to onClickPhone and
 * on btnOK to onBtnOkClick. phoneView and okButtonView are kept so unbind can detach both
 * listeners.
 */
package lime.taxi.key.lib.ngui;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmUserInfo_ViewBinding implements Unbinder {
  private frmUserInfo target;

  /**
   * These two views are kept only so unbind can remove their click listeners.
   */
  private View phoneView;

  private View okButtonView;

  public frmUserInfo_ViewBinding(final frmUserInfo target, View source) {
    this.target = target;

    target.layUserName = Utils.findRequiredViewAsType(source, R.id.layUserName, "field 'layUserName'", TextInputLayout.class);
    target.edUserName = Utils.findRequiredViewAsType(source, R.id.edUserName, "field 'edUserName'", EditText.class);
    target.layEmail = Utils.findRequiredViewAsType(source, R.id.layEmail, "field 'layEmail'", TextInputLayout.class);
    target.edEmail = Utils.findRequiredViewAsType(source, R.id.edEmail, "field 'edEmail'", EditText.class);
    View view;
    // The same tvPhone view serves as both the bound field and the click target; castView checks
    // its type.
    view = Utils.findRequiredView(source, R.id.tvPhone, "field 'tvPhone' and method 'onClickPhone'");
    target.tvPhone = Utils.castView(view, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    phoneView = view;
    // DebouncingOnClickListener drops clicks that follow too closely after one already handled, so
    // a quick double tap calls the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhone();
      }
    });
    // btnOK has no field; it is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'onBtnOkClick'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    frmUserInfo target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layUserName = null;
    target.edUserName = null;
    target.layEmail = null;
    target.edEmail = null;
    target.tvPhone = null;

    // Removing the listeners stops clicks from reaching a target whose fields are now null.
    phoneView.setOnClickListener(null);
    phoneView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
