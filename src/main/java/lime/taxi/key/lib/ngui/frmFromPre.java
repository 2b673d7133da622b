/*
 * Fragment screen for picking the pickup address from three tabbed lists: nearby addresses,
 * history and favorites. onCreateView binds the views, builds one AddressAdapter per list,
 * registers the lists in tabViews in tab order and starts a NearbyAddressesTask; onTaskDone hands
 * that task's lists to updateAddressLists, which refills all three adapters. Tapping a row passes
 * its address to the shared AddressProvider and moves to the screen it resolves. Marking a
 * favorite spans two screens: the entry waits in pendingAddress until onResume finds a description
 * in the provider.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressDisplay;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.AddressEntryTemplate;
import lime.taxi.key.lib.ngui.address.ServerAddress;
import lime.taxi.key.lib.ngui.address.adapter.AddressAdapter;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.ngui.helper.AddressBaseType;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.NearbyAddressesTask;

public class frmFromPre extends BaseFragment {
	@BindView(R.id.nearestAddressList) ListView lvNearestAddresses;
	@BindView(R.id.historyAddressList) ListView lvHistoryAddresses;
	@BindView(R.id.favoriteAddressList) ListView lvFavoriteAddresses;

	@BindView(R.id.pager) ViewPager pager;
	@BindView(R.id.tabs) TabLayout tabs;

	private AddressAdapter nearestAdapter, historyAdapter, favoriteAdapter;
	/**
	 * Bundle key under which pendingAddress is saved as JSON across state loss.
	 */
	final private String favoriteAddKey = "favorite_add";

	/**
	 * Maps tab title to list view; insertion order fixes the page order (0 nearest, 1 history, 2
	 * favorites), and both the pager and the context menu find lists through this map.
	 */
	private LinkedHashMap<String, View> tabViews = new LinkedHashMap<String, View>();
	private String backStackTag;
	private AddressProvider addressProvider;
	/**
	 * Row chosen for adding as a favorite while the description screen is open; cleared once its
	 * description has been applied.
	 */
	private AddressEntry pendingAddress;


	/**
	 * Pages are the three list views already in the layout rather than views built here, so
	 * destroyItem does nothing and the same objects come back on every call.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public Object instantiateItem(View container, int position) {
			switch (position) {
			case 0:
				nearestAdapter.notifyDataSetChanged();
			case 1:
				historyAdapter.notifyDataSetChanged();
			case 2:
				favoriteAdapter.notifyDataSetChanged();
			}
			// The page for a position is the value at that index in tabViews' insertion order.
			return tabViews.values().toArray()[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return tabViews.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (CharSequence) tabViews.keySet().toArray()[position];
		}
	};

	/**
	 * The tag travels in the arguments so it survives the fragment being recreated; onCreateView
	 * reads it back.
	 */
	public static frmFromPre newInstance(String backstacktag) {
		Bundle args = new Bundle();
		args.putString("backstacktag", backstacktag);

		frmFromPre fragment = new frmFromPre();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frmfrompre, container, false);
		ButterKnife.bind(this, rootView);
		Bundle args = getArguments();
		if (args.containsKey("backstacktag"))
			backStackTag = args.getString("backstacktag", null);

		nearestAdapter = new AddressAdapter(getContext());
		historyAdapter = new AddressAdapter(getContext());
		favoriteAdapter = new AddressAdapter(getContext());

		lvNearestAddresses.setAdapter(nearestAdapter);
		lvHistoryAddresses.setAdapter(historyAdapter);
		lvFavoriteAddresses.setAdapter(favoriteAdapter);

		registerForContextMenu(lvNearestAddresses);
		registerForContextMenu(lvHistoryAddresses);
		registerForContextMenu(lvFavoriteAddresses);

		// Keys are the localized tab titles; when the view is recreated, put replaces the old
		// lists under the same keys, so the map keeps three entries in the same order.
		tabViews.put(getString(R.string.frmfrompre_nearest),lvNearestAddresses);
		tabViews.put(getString(R.string.frmfrompre_history),lvHistoryAddresses);
		tabViews.put(getString(R.string.frmfrompre_favorites),lvFavoriteAddresses);

		pager.setAdapter(pagerAdapter);
		// setupWithViewPager takes tab texts from getPageTitle, so each tab's text equals its
		// tabViews key, which the context-menu lookups rely on.
		tabs.setupWithViewPager(pager);

		addressProvider = getService().getSettings().getAddressProvider();

		// Adapters and provider must exist before the refresh, because onTaskDone writes straight
		// into the adapters.
		requestRefresh();

		return rootView;
	}

	@Override
	public String getTitle() {
		return getString(R.string.address_from);
	}

	@Override
	public void onResume() {
		super.onResume();
		applySelectedAddress();
	}

	/**
	 * Runs on resume, after the description screen returns: if the provider holds a comment, the
	 * pending row is written to history with it, and both comment and pendingAddress are reset so
	 * it is applied once; with no comment yet the row stays pending.
	 */
	private void applySelectedAddress() {
		if (pendingAddress != null) {
			String newDescription = addressProvider.getComment();

			if (newDescription != null) {
				HistoryManager.getInstance().updateHistory(new AddressEntry(pendingAddress.getAddress(), newDescription, true));

				addressProvider.setComment(null);
				pendingAddress = null;
				requestRefresh();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// A null pendingAddress is written as JSON null, which reads back as null; a
			// serialisation failure is swallowed and just leaves the key unset.
			outState.putString(favoriteAddKey, objectMapper.writeValueAsString(pendingAddress));
		} catch (JsonProcessingException ignored) {
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			try {
				ObjectMapper objectMapper = new ObjectMapper();
				// Restores the row waiting for a description so onResume can still apply it after
				// recreation.
				pendingAddress = objectMapper.readValue(savedInstanceState.getString(favoriteAddKey), AddressEntry.class);
			} catch (IOException ignored) {
			}

		}
	}


	/**
	 * Accepts both raw Address objects and AddressEntry wrappers; any other type leaves the
	 * provider's address as it was. If the provider resolves no further screen, the stack pops
	 * back to the query's return tag.
	 */
	private void handleItemSelected(Object item) {
		if (item instanceof Address)
			addressProvider.setAddress((Address) item);
		else if (item instanceof AddressEntry)
			addressProvider.setAddress(((AddressEntry) item).getAddress());

		Fragment nextScreen = addressProvider.createResolvedScreen(getString(R.string.address_from), backStackTag, true);

		if (nextScreen != null)
			replaceFragmentAnimated(nextScreen);
		else
			((frmRedirect)getActivity()).popToTag(addressProvider.getQuery().getReturnTag());
	}

	@OnClick(R.id.flSearch)
	void gotoManualAddress() {
		// Opens the provider's free-text search screen with the same title and back stack tag.
		replaceFragment(addressProvider.createSearchScreen(getString(R.string.address_from), backStackTag, true), null, false);
	}

	private void deleteAddress(Address address) {
		// Deletes by an entry built from the address alone, then reloads all lists.
		HistoryManager.getInstance().deleteFromHistory(new AddressEntry(address));
		requestRefresh();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// The list is found through the selected tab's title, so the menu acts on the visible
		// list.
		int selectedPosition = tabs.getSelectedTabPosition();
		final TabLayout.Tab tab = tabs.getTabAt(selectedPosition);

		// the last favorites row is the "add favorite" entry and has no menu
		if (selectedPosition == 2 && position == favoriteAdapter.getItems().size() - 1)
			return;
		boolean isFavoriteIconDelete = false;
		if (((ListView)tabViews.get(tab.getText())).getItemAtPosition(position) instanceof AddressEntry)
			isFavoriteIconDelete = (((AddressEntry)((ListView)tabViews.get(tab.getText())).getItemAtPosition(position))).toDisplay().isFavorite();

		// Only real address rows get the menu; whether add-favorite or remove-favorite shows
		// depends on the row's current favorite state.
		if (info.targetView instanceof ListItemWidget) {
			getActivity().getMenuInflater().inflate(R.menu.menu_context_pre, menu);
			if (isFavoriteIconDelete){
				menu.findItem(R.id.menu_pre_favorite_add).setVisible(false);
				menu.findItem(R.id.menu_pre_favorite_delete).setVisible(true);
			}else{
				menu.findItem(R.id.menu_pre_favorite_add).setVisible(true);
				menu.findItem(R.id.menu_pre_favorite_delete).setVisible(false);
			}
			// Plain delete is offered only on the history tab (position 1).
			if (selectedPosition == 0 || selectedPosition == 2) {
				menu.findItem(R.id.menu_pre_delete).setVisible(false);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A menu not opened from a list carries no AdapterContextMenuInfo and is passed to the
		// base class.
		if (item.getMenuInfo() == null)
			return super.onContextItemSelected(item);
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

		int tabPosition = tabs.getSelectedTabPosition();
		final TabLayout.Tab tab = tabs.getTabAt(tabPosition);

		if (((ListView)tabViews.get(tab.getText())).getItemAtPosition(position) instanceof AddressEntry) {
			AddressEntry addressEntry = (AddressEntry) ((ListView)tabViews.get(tab.getText())).getItemAtPosition(position);
			if (item.getItemId() == R.id.menu_pre_delete) {
				final Address address = addressEntry.getAddress();
				// Deletion asks for confirmation first; the address is captured as final for the
				// dialog callback.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.menu_pre_delete_confirm)
						.setMessage(R.string.menu_pre_delete_confirm_delete)
						.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteAddress(address);
							}
						})
						.setNegativeButton(R.string.app_no, null)
						.show();
				return true;
			}
			if (item.getItemId() == R.id.menu_pre_favorite_add) {
				// The description screen replaces this one, and pendingAddress remembers the row
				// until onResume reads the entered description back.
				replaceFragmentAnimated(AddressDescriptionFragment.newInstance(addressEntry.toDisplay().getFirstLine()));
				pendingAddress = addressEntry;
			}
			if (item.getItemId() == R.id.menu_pre_favorite_delete) {
				// Unmarking deletes the entry and re-adds one built from the address only, without
				// the description it was saved with, then refreshes the lists.
				HistoryManager.getInstance().deleteFromHistory(new AddressEntry(addressEntry.getAddress()));
				HistoryManager.getInstance().addToHistory(new AddressEntry(addressEntry.getAddress()));

				requestRefresh();
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Display source for the plus-icon row labelled with the favorites-edit text.
	 */
	Address addFavoriteSource = new AddressEntryTemplate() {
		@Override
		public AddressDisplay toAddressDisplay() {
			return new AddressDisplay(getIcon(), "", frmFromPre.this.getString(R.string.menu_pre_favorite_edit), "", "");
		}

		private Integer getIcon() {
			return R.drawable.ic_plus;
		}
	};
	// pseudo-entry at the end of the favorites list that opens the favorites editor
	AddressEntry addFavoriteItem = new AddressEntry(addFavoriteSource) {
		@Override
		public AddressDisplay toDisplay() {
			return new AddressDisplay(getAddress().toAddressDisplay(), false, false, "");
		}
	};

	@OnItemClick({R.id.historyAddressList, R.id.nearestAddressList, R.id.favoriteAddressList})
	public void onAddressItemClick(AdapterView<?> parent, View view, int position, long id) {
		// addFavoriteItem is matched by identity, so only that one instance opens the favorites
		// screen; every other row goes to handleItemSelected.
		if (parent.getAdapter().getItem(position) == addFavoriteItem)
			replaceFragment(new frmFavoriteAddress(), "favorite_address", true);
		else
			handleItemSelected(parent.getAdapter().getItem(position));
	}


	private void requestRefresh() {
		// Loads nearby and history addresses under a progress indicator; the results arrive in
		// onTaskDone.
		runWithProgress(new NearbyAddressesTask());
	}

	@Override
	protected void onTaskDone(int taskId, Runnable runnable) {
		// Other task types pass straight to the base class.
		if (runnable instanceof NearbyAddressesTask) {
			NearbyAddressesTask nearbyTask = (NearbyAddressesTask) runnable;
			updateAddressLists(nearbyTask.nearby, nearbyTask.history);
		}
		super.onTaskDone(taskId, runnable);
	}

	/**
	 * Favorites are rebuilt from the new history on each call, and the add row is appended last,
	 * which onCreateContextMenu relies on to skip it.
	 */
	private void updateAddressLists(List<AddressEntry> nearby, List<AddressEntry> history) {
		List<AddressEntry> historyItems = historyAdapter.getItems();
		historyItems.clear();
		historyItems.addAll(history);

		List<AddressEntry> favoriteAdapterItems = favoriteAdapter.getItems();
		favoriteAdapterItems.clear();

		for (AddressEntry entry : historyItems) {
			if (entry.toDisplay().isFavorite())
				favoriteAdapterItems.add(entry);
		}
		favoriteAdapterItems.add(favoriteAdapterItems.size(), addFavoriteItem);

		List<AddressEntry> nearestItems = nearestAdapter.getItems();
		List<AddressEntry> itemsToInsert = new ArrayList<AddressEntry>();
		nearestItems.clear();
		// With YANDEX or GOOGLE address bases the nearby list is shown as given.
		if (OrderController.getInstance().getSettings().addressBaseType == AddressBaseType.YANDEX
				|| OrderController.getInstance().getSettings().addressBaseType == AddressBaseType.GOOGLE) {
			nearestItems.addAll(nearby);
		} else {
			// nearby server addresses that are also in the history are moved to the top
			if (nearby != null)
				for (AddressEntry addressEntry : nearby) {
					boolean found = false;
					for (AddressEntry data : history) {
						// Server addresses match by index: with nearby indexes 5, 7, 9 and history
						// holding 7, the list becomes the history's 7 first, then 5 and 9, and the
						// history copy gets an empty description.
						if (data.getAddress() instanceof ServerAddress &&
								addressEntry.getAddress() instanceof ServerAddress &&
								((ServerAddress) data.getAddress()).getAddressInfo().getIdx() ==
										((ServerAddress) addressEntry.getAddress()).getAddressInfo().getIdx()) {
							found = true;
							itemsToInsert.add(new AddressEntry(data.getAddress(), "", data.isEditable()));
							break;
						}
					}

					if (!found)
						nearestItems.add(addressEntry);
				}
		}
		// Matched entries go in front, in the order they appeared in nearby.
		nearestItems.addAll(0, itemsToInsert);

		historyAdapter.notifyDataSetChanged();
		nearestAdapter.notifyDataSetChanged();
		favoriteAdapter.notifyDataSetChanged();

		// An empty nearby list switches to the history tab.
		if (nearestItems.size() == 0) {
			tabs.getTabAt(1).select();
		}
	}

	@Override
	public boolean onBackPressed2() {
		// Leaving the screen resets the provider's selection before the base back handling.
		addressProvider.clearSelection();
		return super.onBackPressed2();
	}

	@OnClick(R.id.liChooseOnMap)
	void chooseOnMap() {
		String orderIdent = getService().getOrderState().composing.getData().getNthIdent(1);
		// Opens map picking with the back stack tag, the composing order's ident and this screen's
		// title.
		replaceFragmentAnimated(frmChooseOnMap.newInstance(backStackTag, true, orderIdent, getTitle()));
	}
}
