/*
 * Finds the fragment's three EditText fields and its add button in the inflated view by id, and
 * fails if a view is missing or of the wrong type. Button clicks are sent to onBtnAddClick. unbind
 * clears those fields and the click listener and may run only once; a second call throws.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmCardSetupAdd_ViewBinding implements Unbinder {
  private frmCardSetupAdd target;

  private View btnAddView;

  public frmCardSetupAdd_ViewBinding(final frmCardSetupAdd target, View source) {
    this.target = target;

    View view;
    target.edCardNum = Utils.findRequiredViewAsType(source, R.id.edCardNum, "field 'edCardNum'", EditText.class);
    target.edExpDate = Utils.findRequiredViewAsType(source, R.id.edExpDate, "field 'edExpDate'", EditText.class);
    target.edCVV = Utils.findRequiredViewAsType(source, R.id.edCVV, "field 'edCVV'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'onBtnAddClick'");
    target.btnAdd = Utils.castView(view, R.id.btnAdd, "field 'btnAdd'", Button.class);
    btnAddView = view;
    // ButterKnife's debouncing listener ignores clicks that come before it re-enables itself, so a
    // fast double tap calls onBtnAddClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnAddClick();
      }
    });
  }

  @Override
  public void unbind() {
    frmCardSetupAdd target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is how a second unbind is detected.
    this.target = null;

    target.edCardNum = null;
    target.edExpDate = null;
    target.edCVV = null;
    target.btnAdd = null;

    btnAddView.setOnClickListener(null);
    btnAddView = null;
  }
}
