/*
 * Fills the four view fields of frmRegisterUserInfo from a layout root and routes clicks on the OK
 * button to onBtnOkClick. unbind reverses both.
 */
package lime.taxi.key.lib.ngui;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmRegisterUserInfo_ViewBinding implements Unbinder {
  private frmRegisterUserInfo target;

  private View btnOkView;

  public frmRegisterUserInfo_ViewBinding(final frmRegisterUserInfo target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is missing from the layout, naming the
    // field in the message.
    target.layUserName = Utils.findRequiredViewAsType(source, R.id.layUserName, "field 'layUserName'", TextInputLayout.class);
    target.edUserName = Utils.findRequiredViewAsType(source, R.id.edUserName, "field 'edUserName'", EditText.class);
    target.layEmail = Utils.findRequiredViewAsType(source, R.id.layEmail, "field 'layEmail'", TextInputLayout.class);
    target.edEmail = Utils.findRequiredViewAsType(source, R.id.edEmail, "field 'edEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'onBtnOkClick'");
    btnOkView = view;
    // The debouncing listener drops further clicks until the current one is handled, so the auth
    // request is not sent twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    frmRegisterUserInfo target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layUserName = null;
    target.edUserName = null;
    target.layEmail = null;
    target.edEmail = null;

    // Clears the listener so the button no longer holds a reference to the fragment.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
