/*
 * Binds frmRegisterPhone's views from its inflated layout and wires spinner selection to
 * onCountryClick and the OK button to phoneEntered; unbind undoes both. Each lookup is required,
 * so a layout without one of these ids fails at bind time.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmRegisterPhone_ViewBinding implements Unbinder {
  private frmRegisterPhone target;

  private View spCountryView;

  private View btnOkView;

  /**
   * Keeps the spinner and button views so unbind can detach their listeners.
   */
  public frmRegisterPhone_ViewBinding(final frmRegisterPhone target, View source) {
    this.target = target;

    View view;
    target.edPhone = Utils.findRequiredViewAsType(source, R.id.edPhone, "field 'edPhone'", EditText.class);
    view = Utils.findRequiredView(source, R.id.spCountry, "field 'spCountry' and method 'onCountryClick'");
    target.spCountry = Utils.castView(view, R.id.spCountry, "field 'spCountry'", Spinner.class);
    spCountryView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Passes only the position, because the fragment reads the selected entry itself.
        target.onCountryClick(p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'phoneEntered'");
    btnOkView = view;
    // The debouncing listener drops rapid repeated clicks, so one burst of taps submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneEntered();
      }
    });
  }

  @Override
  public void unbind() {
    frmRegisterPhone target = this.target;
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edPhone = null;
    target.spCountry = null;

    ((AdapterView<?>) spCountryView).setOnItemSelectedListener(null);
    spCountryView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
  }
}
