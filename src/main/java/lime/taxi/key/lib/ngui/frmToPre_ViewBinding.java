/*
 * Connects frmToPre's injected fields and click handlers to views in the inflated layout, and
 * disconnects them in unbind. Each required lookup fails with the given description if its id is
 * missing from the layout. The three clickable views are kept in fields so unbind can remove their
 * listeners. unbind may succeed only once; a second call throws.
 */
package lime.taxi.key.lib.ngui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmToPre_ViewBinding implements Unbinder {
  private frmToPre target;

  private View liWithoutAddrView;
  private View chooseOnMapView;
  private View gotoManualView;

  public frmToPre_ViewBinding(final frmToPre target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    View view;
    target.liWithoutAddr = Utils.findRequiredView(source, R.id.liWithoutAddr, "field 'liWithoutAddr' and method 'withoutAddress'");
    view = target.liWithoutAddr;
    liWithoutAddrView = view;
    // The debouncing listener filters out rapid repeat clicks before it calls withoutAddress.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.withoutAddress();
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    // liChooseOnMap has no field in the fragment; the view is kept here only so unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.liChooseOnMap, "method 'chooseOnMap'");
    chooseOnMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseOnMap();
      }
    });
    view = Utils.findRequiredView(source, R.id.flSearch, "method 'gotoManualAddress'");
    gotoManualView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoManualAddress();
      }
    });
  }

  @Override
  public void unbind() {
    frmToPre target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.liWithoutAddr = null;
    target.pager = null;

    // Removing the listeners stops the views from keeping a reference to the fragment through
    // these callbacks.
    liWithoutAddrView.setOnClickListener(null);
    liWithoutAddrView = null;
    chooseOnMapView.setOnClickListener(null);
    chooseOnMapView = null;
    gotoManualView.setOnClickListener(null);
    gotoManualView = null;
  }
}
