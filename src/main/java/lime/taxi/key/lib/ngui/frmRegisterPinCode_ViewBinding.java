/*
 * Binds frmRegisterPinCode's eight view fields from its layout and routes the recall and resend
 * buttons to the fragment's click methods; unbind nulls the fields and detaches both listeners.
 * Every lookup is required, so a layout missing any id fails during binding rather than later.
 * btnOK is only bound here, because its click handler is set by the fragment itself.
 */
package lime.taxi.key.lib.ngui;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmRegisterPinCode_ViewBinding implements Unbinder {
  private frmRegisterPinCode target;

  private View btnRecallView;

  private View btnResendView;

  public frmRegisterPinCode_ViewBinding(final frmRegisterPinCode target, View source) {
    this.target = target;

    View view;
    target.edPinCode = Utils.findRequiredViewAsType(source, R.id.edPinCode, "field 'edPinCode'", EditText.class);
    target.layPinCode = Utils.findRequiredViewAsType(source, R.id.layPinCode, "field 'layPinCode'", TextInputLayout.class);
    target.tvInfo1 = Utils.findRequiredViewAsType(source, R.id.tvInfo1, "field 'tvInfo1'", TextView.class);
    // Bound as a plain View, since the fragment only toggles its visibility and animates it.
    target.resendCard = Utils.findRequiredView(source, R.id.card_view2, "field 'resendCard'");
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.btnOK = Utils.findRequiredViewAsType(source, R.id.btnOK, "field 'btnOK'", Button.class);
    view = Utils.findRequiredView(source, R.id.btnRecall, "field 'btnRecall' and method 'onBtnRecallClick'");
    target.btnRecall = Utils.castView(view, R.id.btnRecall, "field 'btnRecall'", Button.class);
    btnRecallView = view;
    // Debounced, so rapid repeated taps open the dialer once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnRecallClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnResend, "field 'btnResend' and method 'onBtnResendClick'");
    target.btnResend = Utils.castView(view, R.id.btnResend, "field 'btnResend'", Button.class);
    btnResendView = view;
    // Debounced, so a burst of taps requests a single resend.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnResendClick();
      }
    });
  }

  @Override
  public void unbind() {
    frmRegisterPinCode target = this.target;
    // A second unbind throws because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These fields become null, so fragment code that runs afterwards, such as a late animation
    // callback, has to check the view state before touching them.
    target.edPinCode = null;
    target.layPinCode = null;
    target.tvInfo1 = null;
    target.resendCard = null;
    target.tvTime = null;
    target.btnOK = null;
    target.btnRecall = null;
    target.btnResend = null;

    btnRecallView.setOnClickListener(null);
    btnRecallView = null;
    btnResendView.setOnClickListener(null);
    btnResendView = null;
  }
}
