/*
 * Connects frmAutoConfirm to its layout. The constructor binds svContainer and wires the cancel
 * and confirm buttons to onCancelClick and onConfirmClick, passing along the clicked view; unbind
 * reverses all of it. A missing or mistyped view makes the lookup throw.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmAutoConfirm_ViewBinding implements Unbinder {
  private frmAutoConfirm target;

  private View btnCancelOrderView;

  private View btnConfirmOrderView;

  public frmAutoConfirm_ViewBinding(final frmAutoConfirm target, View source) {
    this.target = target;

    View view;
    target.svContainer = Utils.findRequiredViewAsType(source, R.id.svContainer, "field 'svContainer'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.btnCancelOrder, "method 'onCancelClick'");
    btnCancelOrderView = view;
    // The debouncing listener drops repeat clicks that arrive too quickly after a handled one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConfirmOrder, "method 'onConfirmClick'");
    btnConfirmOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    frmAutoConfirm target = this.target;
    // A second unbind throws rather than running again on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.svContainer = null;

    // Both listeners are detached so that late clicks cannot reach a fragment whose svContainer is
    // now null.
    btnCancelOrderView.setOnClickListener(null);
    btnCancelOrderView = null;
    btnConfirmOrderView.setOnClickListener(null);
    btnConfirmOrderView = null;
  }
}
