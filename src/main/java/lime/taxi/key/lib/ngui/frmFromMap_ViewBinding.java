/*
 * Connects a frmFromMap instance to its inflated layout: the constructor looks up each required
 * view in source, stores the map, text and image views in the target's fields, and attaches
 * debounced click listeners that forward taps to the target's handler methods. The clickable views
 * are also kept in this object's own fields so that unbind, which may run only once, can detach
 * their listeners and drop every reference.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mapbox.mapboxsdk.maps.MapView;

import lime.taxi.key.id88.R;

public class frmFromMap_ViewBinding implements Unbinder {
  /**
   * Holds the bound instance until unbind; null afterwards marks the binding as already cleared.
   */
  private frmFromMap target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners; fbCurrentLocation,
   * btnOK and fbSearch have no field in the target at all.
   */
  private View llAddressView;

  private View fbCurrentLocationView;

  private View btnOkView;

  private View fbSearchView;

  public frmFromMap_ViewBinding(final frmFromMap target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.tvFirstLine = Utils.findRequiredViewAsType(source, R.id.tvFirstLine, "field 'tvFirstLine'", TextView.class);
    target.tvSecondLine = Utils.findRequiredViewAsType(source, R.id.tvSecondLine, "field 'tvSecondLine'", TextView.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
    target.ivCurrent = Utils.findRequiredViewAsType(source, R.id.ivCurrent, "field 'ivCurrent'", ImageView.class);
    // llAddress is both a field and a click source, so it is looked up once as a plain View, then
    // cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.llAddress, "field 'llAddress' and method 'onLiAddressClick'");
    target.llAddress = Utils.castView(view, R.id.llAddress, "field 'llAddress'", LinearLayout.class);
    llAddressView = view;
    // The debouncing listener ignores a tap that follows another too quickly, so a fast double tap
    // does not call onLiAddressClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLiAddressClick();
      }
    });
    target.ivEdit = Utils.findRequiredViewAsType(source, R.id.ivEdit, "field 'ivEdit'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fbCurrentLocation, "method 'onCurrentLocationClick'");
    fbCurrentLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCurrentLocationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOK, "method 'onOkClick'");
    btnOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fbSearch, "method 'onFbSearchClick'");
    fbSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFbSearchClick();
      }
    });
  }

  @Override
  public void unbind() {
    frmFromMap target = this.target;
    // A second call fails here instead of dereferencing the view fields that the first call
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.tvFirstLine = null;
    target.tvSecondLine = null;
    target.ivIcon = null;
    target.ivCurrent = null;
    target.llAddress = null;
    target.ivEdit = null;

    // Listeners are removed so the views no longer hold the anonymous classes, which reference the
    // fragment.
    llAddressView.setOnClickListener(null);
    llAddressView = null;
    fbCurrentLocationView.setOnClickListener(null);
    fbCurrentLocationView = null;
    btnOkView.setOnClickListener(null);
    btnOkView = null;
    fbSearchView.setOnClickListener(null);
    fbSearchView = null;
  }
}
