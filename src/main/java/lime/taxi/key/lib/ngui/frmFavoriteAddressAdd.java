/*
 * Lets the user pick an address for a favorite from a nearby tab or a history tab, through search
 * or on a map, and hands the choice back through the shared address provider. onCreateView fills a
 * two-page pager from pageViews and starts NearbyAddressesTask with a progress indicator;
 * onTaskDone passes both result lists to applyAddressLists. Picking stores the address in the
 * provider, then either moves on to the screen the provider returns or pops back to the query's
 * return tag, where frmFavoriteAddress saves it on resume. Going back clears the selection.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.adapter.AddressAdapter;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.helper.AddressBaseType;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.NearbyAddressesTask;

public class frmFavoriteAddressAdd extends BaseFragment {

    @BindView(R.id.nearestAddressList)
    ListView lvNearestAddresses;
    @BindView(R.id.historyAddressList)
    ListView lvHistoryAddresses;

    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.tabs)
    TabLayout tabs;

    private AddressAdapter nearestAdapter;
    private AddressAdapter historyAdapter;

    /**
     * Insertion order fixes the page order: nearest is page 0 and history is page 1, which
     * applyAddressLists relies on when it switches tabs. Re-creating the view reuses the same
     * keys, so the map keeps exactly two entries.
     */
    private LinkedHashMap<String, View> pageViews = new LinkedHashMap<>();

    private AddressProvider addressProvider;

    public static frmFavoriteAddressAdd newInstance() {
        return new frmFavoriteAddressAdd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addressProvider = getService().getSettings().getAddressProvider();
        // The adapters are created once per fragment in onCreate, not per view, so their item
        // lists outlive view re-creation.
        nearestAdapter = new AddressAdapter(getContext());
        historyAdapter = new AddressAdapter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frmfavoriteaddressadd, container, false);
        ButterKnife.bind(this, view);

        lvNearestAddresses.setAdapter(nearestAdapter);
        lvHistoryAddresses.setAdapter(historyAdapter);

        pageViews.put(getString(R.string.frmfrompre_nearest), lvNearestAddresses);
        pageViews.put(getString(R.string.frmfrompre_history), lvHistoryAddresses);
        pager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(pager);


        loadAddresses();

        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.address_favorite_add);
    }

    private void selectAddress(Address address) {
        addressProvider.setAddress(address);

        // The provider decides whether the address still needs resolving; a null result means
        // nothing more is needed and control returns to the caller's tag.
        Fragment next = addressProvider.createResolvedScreen(
                getString(R.string.address_favorite_add),
                "favorite_address",
                true);
        if (next != null)
            replaceFragmentAnimated(next);
        else
            ((frmRedirect)getActivity()).popToTag(addressProvider.getQuery().getReturnTag());

    }

    private void loadAddresses() {
        runWithProgress(new NearbyAddressesTask());
    }

    @Override
    protected void onTaskDone(int idx, Runnable task) {
        if (task instanceof NearbyAddressesTask) {
            NearbyAddressesTask nearbyTask = (NearbyAddressesTask) task;
            applyAddressLists(nearbyTask.nearby, nearbyTask.history);
        }

        super.onTaskDone(idx, task);
    }

    private void applyAddressLists(List<AddressEntry> nearby, List<AddressEntry> history) {
        // Both adapter lists are refilled in place and then notified together below.
        List<AddressEntry> itemsHistory = historyAdapter.getItems();
        itemsHistory.clear();
        itemsHistory.addAll(history);

        List<AddressEntry> itemsNearby = nearestAdapter.getItems();

        List<AddressEntry> nearbyOfHistory = new ArrayList<>();

        itemsNearby.clear();

        // For these two address bases, nearby results are shown as delivered, without matching
        // them against history.
        if (OrderController.getInstance().getSettings().addressBaseType == AddressBaseType.YANDEX
                || OrderController.getInstance().getSettings().addressBaseType == AddressBaseType.GOOGLE) {
            itemsNearby.clear();
            itemsNearby.addAll(nearby);
        } else {
            if (nearby != null) {
                // Nearby addresses already in history are listed first, taken from their history entry
                for (AddressEntry nearbyEntry : nearby) {
                    boolean isNearbyOfHistory = false;
                    for (AddressEntry historyEntry : history) {
                        // Matching compares the server-side index of both addresses, so only pairs
                        // of ServerAddress can match.
                        if (historyEntry.getAddress() instanceof ServerAddress
                                && nearbyEntry.getAddress() instanceof ServerAddress
                                && ((ServerAddress) historyEntry.getAddress()).getAddressInfo().getIdx() ==
                                ((ServerAddress) nearbyEntry.getAddress()).getAddressInfo().getIdx()) {
                            // The history version is used with an empty comment and its editable
                            // flag carried over; onAddressItemClick shows a snackbar for an
                            // editable entry instead of selecting it.
                            nearbyOfHistory.add(new AddressEntry(historyEntry.getAddress(), "", historyEntry.isEditable()));
                            isNearbyOfHistory = true;
                            break;
                        }
                    }
                    if (!isNearbyOfHistory) {
                        itemsNearby.add(nearbyEntry);
                    }
                }
            }
        }

        // Matched entries go in front, in their nearby order. For example, nearby [N1, N2, N3]
        // where only N2 is found in history as H2 yields [H2, N1, N3].
        itemsNearby.addAll(0, nearbyOfHistory);

        historyAdapter.notifyDataSetChanged();
        nearestAdapter.notifyDataSetChanged();

        // With no nearby rows, the history tab at index 1 is selected instead.
        if (itemsNearby.size() == 0) {
            tabs.getTabAt(1).select();
        }
    }

    @OnClick(R.id.flSearch)
    void gotoManualAddress() {
        Fragment next = addressProvider.createSearchScreen(
                getString(R.string.address_favorite_add),
                "favorite_address",
                true);

        replaceFragment(next, null, false);
    }

    @OnItemClick({R.id.historyAddressList, R.id.nearestAddressList})
    public void onAddressItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // Rows may hold plain Address objects as well as AddressEntry objects, and both reach
        // selectAddress.
        if (parent.getAdapter().getItem(position) instanceof AddressEntry) {
            AddressEntry address = (AddressEntry) parent.getAdapter().getItem(position);
            if (!address.isEditable())
                selectAddress(address.getAddress());
            else
                SnackbarHelper.showSnackbarRes(getView(), R.string.frmfavoriteaddressadd_alreadyadd);
        } else
                selectAddress((Address) parent.getAdapter().getItem(position));
    }

	@Override
    public boolean onBackPressed2() {
        // Clearing here leaves frmFavoriteAddress with no address to save when it resumes.
        addressProvider.clearSelection();

        return super.onBackPressed2();
    }

	@OnClick(R.id.liChooseOnMap)
    void chooseOnMap() {
        replaceFragmentAnimated(frmChooseOnMap.newInstance("favorite_address", true, null, getTitle()));
    }

    /**
     * Serves the two list views taken from the layout, looked up by position in pageViews'
     * insertion order.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(View container, int position) {
            return pageViews.values().toArray()[position];
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Left empty, so the list views are not torn down when paged away and can be returned
        // again by instantiateItem.
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are the map keys, in the same order as the pages.
            return (CharSequence)pageViews.keySet().toArray()[position];
        }

    };
}
