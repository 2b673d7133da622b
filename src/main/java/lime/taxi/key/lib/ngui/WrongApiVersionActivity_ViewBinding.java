/*
 * Binds WrongApiVersionActivity's OK button. The constructor requires btnOK in source and forwards
 * its clicks, debounced so rapid repeats are dropped, to onOkButtonClick. unbind detaches the
 * listener and drops both references.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class WrongApiVersionActivity_ViewBinding implements Unbinder {
  private WrongApiVersionActivity target;

  private View okButton;

  public WrongApiVersionActivity_ViewBinding(final WrongApiVersionActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'onOkButtonClick'");
    okButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    okButton.setOnClickListener(null);
    okButton = null;
  }
}
