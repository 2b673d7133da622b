/*
 * Connects frmAddressCommentLime to its inflated layout. The constructor looks up the comment
 * field, the two text views and the OK button by id, and sends button clicks to onClickBtnOk;
 * unbind reverses this. Any required view that is missing or of the wrong type makes the lookup
 * throw.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmAddressCommentLime_ViewBinding implements Unbinder {
  private frmAddressCommentLime target;

  private View btnOkView;

  public frmAddressCommentLime_ViewBinding(final frmAddressCommentLime target, View source) {
    this.target = target;

    View view;
    target.edComment = Utils.findRequiredViewAsType(source, R.id.edComment, "field 'edComment'", EditText.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tvInfo, "field 'tvInfo'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'onClickBtnOk'");
    btnOkView = view;
    // The debouncing listener ignores clicks that come too soon after one already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBtnOk();
      }
    });
  }

  @Override
  public void unbind() {
    frmAddressCommentLime target = this.target;
    // Unbinding twice throws instead of clearing already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edComment = null;
    target.tvInfo = null;
    target.tvAddress = null;

    // Removing the listener keeps a late click from reaching a fragment whose view fields are now
    // null.
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
