/*
 * Fills the ImageView, TextView and ScrollView fields of frmSearchingForAutoChooseConfirm from a
 * layout root and sends confirm-button clicks to onConfirmClick. unbind clears the fields and the
 * listener.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmSearchingForAutoChooseConfirm_ViewBinding implements Unbinder {
  private frmSearchingForAutoChooseConfirm target;

  private View btnConfirmOrderView;

  public frmSearchingForAutoChooseConfirm_ViewBinding(final frmSearchingForAutoChooseConfirm target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException if the id is missing from the layout, naming the
    // field in the message.
    target.ivOrder = Utils.findRequiredViewAsType(source, R.id.ivOrder, "field 'ivOrder'", ImageView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
    target.svContainer = Utils.findRequiredViewAsType(source, R.id.svContainer, "field 'svContainer'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.btnConfirmOrder, "method 'onConfirmClick'");
    btnConfirmOrderView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap cannot start two
    // CreateOrderTask runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    frmSearchingForAutoChooseConfirm target = this.target;
    // A second unbind throws because the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivOrder = null;
    target.tvDistance = null;
    target.svContainer = null;

    // Removing the listener drops the button's reference to the fragment.
    btnConfirmOrderView.setOnClickListener(null);
    btnConfirmOrderView = null;
  }
}
