/*
 * Lets the user pick a destination from two swipeable pages: a history list and a favorites list
 * built from the same history entries, with an "edit favorites" row at the end. An AddressListTask
 * loads the addresses in the background, and onTaskDone refills both adapters from its result.
 * Tapping an entry hands its address to the shared AddressProvider, which decides the next screen.
 * A context menu deletes entries or changes their favorite state. Adding a favorite first opens a
 * description screen and keeps the entry in pendingAddress, so the history update happens on a
 * later onResume once the provider holds a comment.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.LinkedHashMap;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.AddressEntryTemplate;
import lime.taxi.key.lib.ngui.address.adapter.AddressAdapter;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.service.task.AddressListTask;

public class frmToPre extends BaseFragment {
    /**
     * Maps each tab title to its list. The LinkedHashMap keeps insertion order, so pager position
     * 0 is history and 1 is favorites, matching the tab index checked in the context-menu code.
     */
    private LinkedHashMap<String, ListView> pageViews = new LinkedHashMap<>();
    protected AddressAdapter favoriteAdapter;
    protected AddressAdapter historyAdapter;
    @BindView(R.id.liWithoutAddr)
    View liWithoutAddr;
    private String identifier;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.pager)
    ViewPager pager;
    private AddressProvider addressManager;
    private ComposingOrderData orderData;
    private AddressEntry pendingAddress;
    /**
     * Both lists share this listener. The edit row is recognised by reference identity; any other
     * item is cast to AddressEntry.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter().getItem(position) == favoriteEditItem)
                replaceFragment(new frmFavoriteAddress(), "favorite_address", true);
            else {
                addressManager.setAddress(((AddressEntry) parent.getAdapter().getItem(position)).getAddress());
                // createResolvedScreen may return null, meaning no further screen is needed; the
                // activity then pops back to the query's return tag.
                Fragment forward = addressManager.createResolvedScreen(getString(R.string.address_to), "frmMain", false);
                if (forward != null)
                    replaceFragmentAnimated(forward);
                else
                    ((frmRedirect) getActivity()).popToTag(addressManager.getQuery().getReturnTag());
            }

        }
    };
    /**
     * The pages are the ListViews already inflated in the layout, returned straight from the map;
     * a position indexes into the map's insertion order.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(final View container, int position) {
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

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the map key, which is why the selected tab's text can later be used to
            // look its list up again.
            return (CharSequence) pageViews.keySet().toArray()[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }
    };

    /**
     * A pseudo-address used only to display the plus icon and the edit label at the end of the
     * favorites list.
     */
    Address favoriteEditAction = new AddressEntryTemplate() {
        @Override
        public AddressDisplay toAddressDisplay() {
            return new AddressDisplay(getIcon(),
                    "",
                    getString(R.string.menu_pre_favorite_edit),
                    "",
                    ""
            );
        }

        private Integer getIcon() {
            return R.drawable.ic_plus;
        }
    };
    /**
     * Wraps the action so it can sit in an AddressAdapter. The click listener and context menu
     * compare against this exact instance.
     */
    AddressEntry favoriteEditItem = new AddressEntry(favoriteEditAction) {
        @Override
        public AddressDisplay toDisplay() {
            return new AddressDisplay(getAddress().toAddressDisplay(), false, false, "");
        }
    };

    /**
     * Stores the identifier in the arguments so it survives recreation; onCreateView reads it back
     * and chooseOnMap passes it on.
     */
    public static frmToPre newInstance(String ident) {
        Bundle args = new Bundle();
        frmToPre fragment = new frmToPre();
        args.putString("ident", ident);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frmtopre, container, false);
        ButterKnife.bind(this, view);

        identifier = getArguments().getString("ident");
        orderData = getService().getOrderState().composing.getData();
        addressManager = getService().getSettings().getAddressProvider();
        ListView history = view.findViewById(R.id.historyAddressList);
        ListView favorites = view.findViewById(R.id.favoriteAddressList);

        historyAdapter = new AddressAdapter(getContext());
        favoriteAdapter = new AddressAdapter(getContext());

        history.setAdapter(historyAdapter);
        favorites.setAdapter(favoriteAdapter);
        history.setOnItemClickListener(itemClickListener);
        favorites.setOnItemClickListener(itemClickListener);

        registerForContextMenu(history);
        registerForContextMenu(favorites);

        // The insertion order here fixes the page order: history first, favorites second.
        pageViews.put(getString(R.string.frmtopre_history),
                history);
        pageViews.put(getString(R.string.frmtopre_favorites),
                favorites);
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab texts from getPageTitle, so the tab texts equal the map
        // keys.
        tabs.setupWithViewPager(pager);

        // Both lists stay empty until the task finishes and onTaskDone fills them.
        loadAddresses();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs when the user returns from the description screen opened by the favorite-add
        // menu item.
        applyPendingAddress();
    }

    /**
     * Если сохранена пара добавление в историю_комментарий,
     * значит, что сделали добавление, и после закрытия формы
     * комментария, нужно сделать добавление (если там нет отмены).
     */
    private void applyPendingAddress() {
        if (pendingAddress == null)
            return;
        // A null comment means the description screen gave none. pendingAddress is kept, so a
        // later resume that finds a comment still applies it.
        String comment = addressManager.getComment();
        if (comment == null)
            return;

        // Stores the entry with the comment and the true flag. The provider's comment is then
        // cleared so it cannot attach to another entry, and the lists reload.
        HistoryManager.getInstance().updateHistory(new AddressEntry(pendingAddress.getAddress(), comment, true));
        addressManager.setComment(null);
        pendingAddress = null;
        loadAddresses();
    }

    @Override
    public String getTitle() {
        return getString(R.string.address_to);
    }

    /**
     * The loaded result comes back through onTaskDone.
     */
    private void loadAddresses() {
        runInBackground(new AddressListTask());
    }

    @Override
    protected void onTaskDone(int taskId, Runnable task) {
        if (task instanceof AddressListTask) {
            fillAddressLists(((AddressListTask) task).addresses);
        }
        super.onTaskDone(taskId, task);
    }

    /**
     * Favorites are derived from history on every fill: both lists are cleared and rebuilt, and
     * the edit row is appended last. Example: history [A fav, B, C fav] gives favorites [A, C,
     * edit]. onCreateContextMenu relies on the edit row being last.
     */
    protected void fillAddressLists(List<AddressEntry> addresses) {
        List<AddressEntry> hist = historyAdapter.getItems();
        hist.clear();
        hist.addAll(addresses);
        List<AddressEntry> favor = favoriteAdapter.getItems();
        favor.clear();
        for (AddressEntry el : hist) {
            if (el.toDisplay().isFavorite())
                favor.add(el);
        }
        favor.add(favor.size(), favoriteEditItem);
        historyAdapter.notifyDataSetChanged();
        favoriteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        // The page index comes from the selected tab; index 1 is favorites because of the map's
        // insertion order.
        int pageNum = tabs.getSelectedTabPosition();
        TabLayout.Tab tab = tabs.getTabAt(pageNum);
        // Long-pressing the trailing edit row on the favorites page returns with an empty menu.
        if (pageNum == 1 && position == favoriteAdapter.getItems().size() - 1)
            return;
        else {
            boolean favor;
            // pageViews is keyed by tab title strings. This lookup must yield the same string, or
            // list is null.
            ListView list = pageViews.get(tab.getText());
            // An item that is not an AddressEntry is treated as not favorite.
            favor = (list.getItemAtPosition(position) instanceof AddressEntry) && ((AddressEntry) (pageViews.get(tab.getText()).getItemAtPosition(position))).toDisplay().isFavorite();
            // The menu is inflated only when the pressed row is a ListItemWidget; otherwise it
            // stays empty.
            if (info.targetView instanceof ListItemWidget) {
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.menu_context_pre, menu);
                if (favor) {
                    menu.findItem(R.id.menu_pre_favorite_add).setVisible(false);
                    menu.findItem(R.id.menu_pre_favorite_delete).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_pre_favorite_add).setVisible(true);
                    menu.findItem(R.id.menu_pre_favorite_delete).setVisible(false);
                }
                // On the favorites page the history delete item is hidden, leaving only the
                // favorite toggle.
                if (pageNum == 1) {
                    menu.findItem(R.id.menu_pre_delete).setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info is null for menus that do not come from an adapter view; those go straight
        // to the superclass.
        if (item.getMenuInfo() == null) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        int pageNum = tabs.getSelectedTabPosition();
        TabLayout.Tab tab = tabs.getTabAt(pageNum);

        ListView list = pageViews.get(tab.getText());
        if (list.getItemAtPosition(position) instanceof AddressEntry) {
            final Address address = ((AddressEntry)
                    (pageViews.get(tab.getText()).getItemAtPosition(position))).getAddress();
            if (item.getItemId() == R.id.menu_pre_delete) {
                // The delete waits for the Yes button; No just closes the dialog.
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.menu_pre_delete_confirm)
                        .setMessage(R.string.menu_pre_delete_confirm_delete)
                        .setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeHistoryAddress(address);
                            }
                        })
                        .setNegativeButton(R.string.app_no, null)
                        .show();
                // Returns before the superclass call, unlike the other items, which fall through
                // to it.
                return true;
            } else if (item.getItemId() == R.id.menu_pre_favorite_delete) {
                // Unfavoriting deletes the entry and re-adds a fresh entry built from the address
                // alone, without the comment or flag used when it was added.
                HistoryManager.getInstance().deleteFromHistory(new AddressEntry(address));
                HistoryManager.getInstance().addToHistory(new AddressEntry(address));
                loadAddresses();
            }
            // This check is outside the else-if chain, but the item ids differ, so at most one
            // branch runs.
            if (item.getItemId() == R.id.menu_pre_favorite_add) {
                AddressEntry e = ((AddressEntry)
                        (pageViews.get(tab.getText()).getItemAtPosition(position)));
                replaceFragmentAnimated(
                        AddressDescriptionFragment.newInstance(e.toDisplay().getFirstLine()));
                // Set after navigating away; applyPendingAddress completes the add when this
                // screen resumes.
                pendingAddress = e;
            }
        }
        return super.onContextItemSelected(item);
    }

    private void removeHistoryAddress(Address address) {
        HistoryManager.getInstance().deleteFromHistory(new AddressEntry(address));
        loadAddresses();
    }

    //region Clicks

    @OnClick(R.id.liWithoutAddr)
    void withoutAddress() {
        // Address.EMPTY marks an order placed without a destination. If there is no default screen,
        // the navigation goes back to frmMain.
        addressManager.setAddress(Address.EMPTY);
        // createDefaultScreen may return null; the flow then returns to the frmMain tag instead.
        Fragment forward = addressManager.createDefaultScreen();
        if (forward != null)
            replaceFragmentAnimated(forward);
        else
            ((frmRedirect) getActivity()).popToTag("frmMain");
    }

    @OnClick(R.id.liChooseOnMap)
    void chooseOnMap() {
        // Passes "frmMain" as the return tag, together with the identifier from the arguments and
        // this screen's title.
        replaceFragmentAnimated(frmChooseOnMap.newInstance("frmMain", false, identifier, getTitle()));
    }

    @OnClick(R.id.flSearch)
    void gotoManualAddress() {
        // The search screen gets the same title and return tag as a tapped entry does in
        // createResolvedScreen.
        replaceFragment(
                addressManager.createSearchScreen(getString(R.string.address_to), "frmMain", false),
                null,
                false);
    }
    //endregion

    @Override
    public boolean onBackPressed2() {
        // Clears the selection held in the shared provider before the default back handling runs.
        getService().getSettings().getAddressProvider().clearSelection();
        return super.onBackPressed2();
    }
}
