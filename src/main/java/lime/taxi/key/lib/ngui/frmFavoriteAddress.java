/*
 * Lists favorite addresses with home and work always pinned to the top two rows, and turns an
 * address picked on another screen into a saved favorite. onCreateView wires the list to an
 * adapter. onResume first saves any address the shared provider now holds, then reloads history in
 * the background; onTaskDone filters that history down to favorites and reorders it. Adding or
 * editing opens frmFavoriteAddressAdd, which leaves its choice in the provider. The description to
 * store travels in pendingDescription across that round trip and across instance-state saves, so
 * it must be set before the add screen returns.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.helpers.AddressUtils;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.AddressEntryTemplate;
import lime.taxi.key.lib.ngui.address.adapter.AddressAdapter;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.service.task.AddressListTask;

public class frmFavoriteAddress extends BaseFragment {

    private ComposingOrderData composingOrder;
    private AddressAdapter favoriteAdapter;
    private AddressProvider addressProvider;
    /**
     * True while the description screen has been opened for the current selection, so that
     * returning without a description drops the selection instead of asking again.
     */
    private boolean redirected;

    @BindView(R.id.favoriteAddressList)
    ListView lvFavoriteAddresses;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frmfavoriteaddress, container, false);
        ButterKnife.bind(this, view);

        // Shared with the add and description screens; whatever address it holds on resume is what
        // handlePendingSave stores.
        addressProvider = getService().getSettings().getAddressProvider();
        composingOrder = getService().getOrderState().composing.getData();

        favoriteAdapter = new AddressAdapter(getContext());
        lvFavoriteAddresses.setAdapter(favoriteAdapter);

        // Registering enables the menu built in onCreateContextMenu; a tap on a real entry also
        // opens it through onAddressItemClick.
        registerForContextMenu(lvFavoriteAddresses);
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.address_favorite);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the refresh, so the reload starts only after the history has been updated
        // with any new favorite.
        handlePendingSave();
        refreshAddresses();
    }

    // Saves a chosen address as a favorite once a description is known; otherwise asks for one first.
    private void handlePendingSave() {
        if (addressProvider.getAddress() != null) {
            // A description set by editAddress or the edit menu wins; otherwise the provider's
            // comment is used, and that may also be null.
            if (pendingDescription == null) {
                pendingDescription = addressProvider.getComment();
            }

            if (pendingDescription != null) {
                HistoryManager.getInstance().updateHistory(
                        new AddressEntry(addressProvider.getAddress(), pendingDescription, true));

                // All three pieces of state are reset, so the next resume starts clean and the
                // same selection is not saved twice.
                addressProvider.clearSelection();
                redirected = false;
                pendingDescription = null;
            } else if (redirected) {
                addressProvider.clearSelection();
                redirected = false;
            } else {
                // Set before navigating so that the resume after the description screen takes one
                // of the branches above.
                redirected = true;
                ((frmRedirect)getActivity()).showFragment(
                        AddressDescriptionFragment.newInstance(addressProvider.getAddress().toAddressDisplay().getFirstLine()));
            }
        }
    }

    /**
     * Description to store with the next picked address; null means none is known yet.
     */
    private String pendingDescription;

    private final String descriptionKey = "description";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a pending description across recreation, so a save still in progress still gets
        // its text.
        outState.putString(descriptionKey, pendingDescription);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null)
            pendingDescription = savedInstanceState.getString(descriptionKey);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        // The position indexes the adapter's own list, which is the reordered list built in
        // updateAddressList.
        AddressEntry item = favoriteAdapter.getItems().get(index);

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_context_pre, menu);
        // The generic delete item of the shared menu is always hidden; this screen shows the
        // favorite-specific delete item instead.
        menu.findItem(R.id.menu_pre_delete).setVisible(false);
        // Edit is offered only for real home or work entries; placeholder rows go to the picker on
        // a plain tap instead.
        if ((AddressUtils.isHouse(item.toDisplay().getHeader()) || AddressUtils.isWork(item.toDisplay().getHeader()))
                && !(item.getAddress() instanceof AddressEntryTemplate)) {
            menu.findItem(R.id.menu_pre_edit).setVisible(true);
        }
        // Favorite delete needs a real address and a row that is rendered as a ListItemWidget.
        if (!(item.getAddress() instanceof AddressEntryTemplate) && info.targetView instanceof ListItemWidget)
            menu.findItem(R.id.menu_pre_favorite_delete).setVisible(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // A null info means the menu did not come from an adapter view, so the base class handles
        // the item.
        if (info == null) {
            return super.onContextItemSelected(item);
        }
        int index = info.position;
        AddressEntry selected = favoriteAdapter.getItems().get(index);

        if (item.getItemId() == R.id.menu_pre_favorite_delete) {
            deleteAddress(selected.getAddress());
        }
        if (item.getItemId() == R.id.menu_pre_edit) {
            // editAddress sets pendingDescription to the header, and the next line replaces it
            // with the saved comment, so the re-saved favorite keeps its old description. The old
            // entry is removed now so that the new pick takes its place.
            editAddress(selected.getAddress());
            pendingDescription = selected.getComment();
            HistoryManager.getInstance().deleteFromHistory(selected);

        }
        return super.onContextItemSelected(item);
    }

    @OnClick(R.id.btnAdd)
    void onAddClick() {
        ((frmRedirect)getActivity()).showFragment(frmFavoriteAddressAdd.newInstance());
    }

    private void refreshAddresses() {
        runInBackground(new AddressListTask());
    }

    @Override
    protected void onTaskDone(int idx, Runnable task) {
        if (task instanceof AddressListTask) {
            AddressListTask listTask = (AddressListTask) task;
            updateAddressList(listTask.addresses);
        }

        super.onTaskDone(idx, task);
    }

    private void deleteAddress(Address address) {
        // Removes the entry and adds back an entry built from the address alone, then reloads so
        // the list shows the result.
        HistoryManager.getInstance().deleteFromHistory(new AddressEntry(address));
        HistoryManager.getInstance().addToHistory(new AddressEntry(address));

        refreshAddresses();
    }

    private void updateAddressList(List<AddressEntry> addresses) {
        // The adapter's own list is filled in place, so notifyDataSetChanged below is enough to
        // redraw.
        List<AddressEntry> items = favoriteAdapter.getItems();
        items.clear();
        for (AddressEntry address : addresses) {
            // Only entries whose display marks them as favorite are kept, and each one is rebuilt
            // from its address and comment.
            if (address.toDisplay().isFavorite()) {
                items.add(new AddressEntry(address.getAddress(), address.getComment(), false, false));
            }
        }

        // This is the same list object as items, now reordered with home at position 0 and work at
        // position 1.
        List<AddressEntry> sortedAndExploded = addHomeAndWorkEntries(items);

        favoriteAdapter.notifyDataSetChanged();

        // The count includes the home and work rows that were placed above.
        if (sortedAndExploded.size() > 0){
            tvEmpty.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void editAddress(Address address) {
        // The header becomes the description, so tapping a placeholder stores the newly picked
        // address under the home or work label; onAddClick then opens the picker.
        pendingDescription = address.toAddressDisplay().getHeader();
        onAddClick();
    }

    @OnItemClick(R.id.favoriteAddressList)
    public void onAddressItemClick(AdapterView<?> parent, View view, int position, long id) {
        Address address = ((AddressEntry) parent.getAdapter().getItem(position)).getAddress();

        // Placeholders go straight to the picker; real entries show the menu built in
        // onCreateContextMenu.
        if (address instanceof AddressEntryTemplate) {
            editAddress(address);
        } else
            getActivity().openContextMenu(view);
    }

    /**
     * Puts home at index 0 and work at index 1, using the last real entry whose header matches
     * each, or else a placeholder that invites the user to add one. Example: [A, W, H], where H
     * has a home header and W a work header, gives home = H and work = W. remove(H) leaves [A, W],
     * add(0) gives [H, A, W], remove(W) leaves [H, A], and add(1) gives [H, W, A].
     */
    private List<AddressEntry> addHomeAndWorkEntries(List<AddressEntry> items) {
        AddressEntry home = new AddressEntry(createPlaceholderAddress(getString(R.string.addr_descr_house),
                getString(R.string.addr_descr_house_add))) {
            @Override
            public AddressDisplay toDisplay() {
                return new AddressDisplay(this.getAddress().toAddressDisplay(), false, false,
                        getString(R.string.addr_descr_house));
            }
        };
        AddressEntry work = new AddressEntry(createPlaceholderAddress(getString(R.string.addr_descr_work),
                getString(R.string.addr_descr_work_add))) {
            @Override
            public AddressDisplay toDisplay() {
                return new AddressDisplay(this.getAddress().toAddressDisplay(), false, false,
                        getString(R.string.addr_descr_work));
            }
        };

        // If several entries match, the last one wins; an entry that matches both checks fills
        // both slots.
        for (AddressEntry e : items) {
            if (AddressUtils.isHouse(e.toDisplay().getHeader())) {
                home = e;
            }
            if (AddressUtils.isWork(e.toDisplay().getHeader())) {
                work = e;
            }

        }
        // Removing before inserting moves a real entry instead of listing it twice.
        items.remove(home);
        items.add(0, home);
        items.remove(work);
        items.add(1, work);

        return items;
    }

    private Address createPlaceholderAddress(final String title, final String subtitle) {
        // The AddressEntryTemplate subclass marks the row as a placeholder, which both
        // onAddressItemClick and the context menu check for.
        return new AddressEntryTemplate() {

            @Override
            public AddressDisplay toAddressDisplay() {
                return new AddressDisplay(
                        iconRes(),
                        title,
                        subtitle,
                        "",
                        ""
                );
            }

            private Integer iconRes() {
                // The work check comes first, so a title matching both checks gets the work icon;
                // any other title gets the generic place icon.
                if (AddressUtils.isWork(title))
                    return R.drawable.ic_work_grey600_24dp;
                else if (AddressUtils.isHouse(title))
                    return R.drawable.ic_home_grey600_24dp;
                else
                    return R.drawable.ic_place_grey600_24dp;
            }
        };
    }
}
