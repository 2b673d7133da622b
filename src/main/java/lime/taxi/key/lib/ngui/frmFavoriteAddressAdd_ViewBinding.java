/*
 * Connects frmFavoriteAddressAdd's fields and handlers to views in its inflated layout, in the way
 * ButterKnife.bind does for that fragment. The constructor finds each required view, stores the
 * list, pager and tab references on the fragment, and attaches item-click and click listeners that
 * call the fragment's methods, keeping its own references to the clickable views. unbind reverses
 * every step and may run only once.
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

public class frmFavoriteAddressAdd_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private frmFavoriteAddressAdd target;

    /**
     * These are kept so unbind can detach the listeners after the fragment's fields have been
     * nulled.
     */
    private View nearestListView;
    private View historyListView;
    private View searchView;
    private View chooseOnMapView;

    public frmFavoriteAddressAdd_ViewBinding(final frmFavoriteAddressAdd target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws with this quoted description when the layout lacks the id, so a
        // missing view fails here rather than later.
        view = Utils.findRequiredView(source, R.id.nearestAddressList, "field 'lvNearestAddresses' and method 'onAddressItemClick'");
        target.lvNearestAddresses = Utils.castView(view, R.id.nearestAddressList, "field 'lvNearestAddresses'", ListView.class);
        nearestListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View itemView,
                                    int position,
                                    long id) {
                target.onAddressItemClick(parent, itemView, position, id);
            }
        });
        view = Utils.findRequiredView(source, R.id.historyAddressList, "field 'lvHistoryAddresses' and method 'onAddressItemClick'");
        target.lvHistoryAddresses = Utils.castView(view, R.id.historyAddressList, "field 'lvHistoryAddresses'", ListView.class);
        historyListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View itemView,
                                    int position,
                                    long id) {
                target.onAddressItemClick(parent, itemView, position, id);
            }
        });
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.flSearch, "method 'gotoManualAddress'");
        searchView = view;
        // The debouncing listener drops a click that arrives right after another, so one quick
        // double tap opens the search screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.gotoManualAddress();
            }
        });
        view = Utils.findRequiredView(source, R.id.liChooseOnMap, "method 'chooseOnMap'");
        chooseOnMapView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.chooseOnMap();
            }
        });
    }

    @Override
    public void unbind() {
        frmFavoriteAddressAdd target = this.target;
        // A second call throws rather than unbinding again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are nulled first, and the listeners are then removed through
        // the references this binding kept.
        target.lvNearestAddresses = null;
        target.lvHistoryAddresses = null;
        target.pager = null;
        target.tabs = null;

        ((AdapterView<?>) nearestListView).setOnItemClickListener(null);
        nearestListView = null;
        ((AdapterView<?>) historyListView).setOnItemClickListener(null);
        historyListView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        chooseOnMapView.setOnClickListener(null);
        chooseOnMapView = null;
    }
}
