/*
 * Connects a frmFromPre instance to its layout: the constructor finds each required view in
 * source, assigns the three list views, pager and tab bar to the target's fields, routes item taps
 * on all three lists to onAddressItemClick, and sends debounced taps on the search and
 * choose-on-map views to gotoManualAddress and chooseOnMap. unbind may run once; it nulls the
 * target's fields, detaches every listener and drops the views held here.
 */
package lime.taxi.key.lib.ngui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmFromPre_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards marks the binding as cleared.
   */
  private frmFromPre target;

  /**
   * Views with listeners are kept here for unbind; flSearch and liChooseOnMap have no field in the
   * target.
   */
  private View nearestAddressListView;

  private View historyAddressListView;

  private View favoriteAddressListView;

  private View flSearchView;

  private View chooseOnMapView;

  public frmFromPre_ViewBinding(final frmFromPre target, View source) {
    this.target = target;

    View view;
    // Each list is looked up once as a View, so the same reference serves both the field cast and
    // the item listener.
    view = Utils.findRequiredView(source, R.id.nearestAddressList, "field 'lvNearestAddresses' and method 'onAddressItemClick'");
    target.lvNearestAddresses = Utils.castView(view, R.id.nearestAddressList, "field 'lvNearestAddresses'", ListView.class);
    nearestAddressListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // All three lists share one handler; it receives the parent, so it reads the tapped item
      // from that list's own adapter.
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onAddressItemClick(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, R.id.historyAddressList, "field 'lvHistoryAddresses' and method 'onAddressItemClick'");
    target.lvHistoryAddresses = Utils.castView(view, R.id.historyAddressList, "field 'lvHistoryAddresses'", ListView.class);
    historyAddressListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onAddressItemClick(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, R.id.favoriteAddressList, "field 'lvFavoriteAddresses' and method 'onAddressItemClick'");
    target.lvFavoriteAddresses = Utils.castView(view, R.id.favoriteAddressList, "field 'lvFavoriteAddresses'", ListView.class);
    favoriteAddressListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onAddressItemClick(parent, itemView, position, id);
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.flSearch, "method 'gotoManualAddress'");
    flSearchView = view;
    // The debouncing listener ignores a tap that follows another too quickly, so the search screen
    // is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoManualAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.liChooseOnMap, "method 'chooseOnMap'");
    chooseOnMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseOnMap();
      }
    });
  }

  @Override
  public void unbind() {
    frmFromPre target = this.target;
    // A second unbind throws here rather than touching the views the first call already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields, then detaches each listener, since the anonymous listener
    // classes reference the fragment.
    target.lvNearestAddresses = null;
    target.lvHistoryAddresses = null;
    target.lvFavoriteAddresses = null;
    target.pager = null;
    target.tabs = null;

    ((AdapterView<?>) nearestAddressListView).setOnItemClickListener(null);
    nearestAddressListView = null;
    ((AdapterView<?>) historyAddressListView).setOnItemClickListener(null);
    historyAddressListView = null;
    ((AdapterView<?>) favoriteAddressListView).setOnItemClickListener(null);
    favoriteAddressListView = null;
    flSearchView.setOnClickListener(null);
    flSearchView = null;
    chooseOnMapView.setOnClickListener(null);
    chooseOnMapView = null;
  }
}
