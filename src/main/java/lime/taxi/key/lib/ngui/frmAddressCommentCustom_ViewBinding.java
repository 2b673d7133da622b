/*
 * Connects frmAddressCommentCustom to its inflated layout. The constructor looks up the three text
 * views and the OK button by id and routes button clicks to onClickBtnOk; unbind clears all of it.
 * findRequiredView and findRequiredViewAsType throw when a view is missing or of the wrong type.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmAddressCommentCustom_ViewBinding implements Unbinder {
  private frmAddressCommentCustom target;

  private View btnOkView;

  public frmAddressCommentCustom_ViewBinding(final frmAddressCommentCustom target, View source) {
    this.target = target;

    View view;
    target.edComment = Utils.findRequiredViewAsType(source, R.id.edComment, "field 'edComment'", EditText.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'onClickBtnOk'");
    btnOkView = view;
    // The debouncing listener drops clicks that arrive too soon after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnOk();
      }
    });
  }

  @Override
  public void unbind() {
    frmAddressCommentCustom target = this.target;
    // A second unbind throws instead of running again on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edComment = null;
    target.tvInfo = null;
    target.tvAddress = null;

    // Detaching the listener stops a late click from reaching a fragment whose view fields are now
    // null.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
