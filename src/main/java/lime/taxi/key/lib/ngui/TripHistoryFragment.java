/*
 * Lists the user's past trips and lets them open one or delete several. onCreateView starts a
 * LoadTripsTask whose trips fill the adapter through onTaskDone. A long press enters a contextual
 * action mode with multiple choice; its delete item removes the checked trips from the adapter at
 * once and runs an ImportPhonesTask with their refids, whose returned trips then replace the list.
 * A plain click opens the trip's detail screen only while no action mode is active.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.service.task.ImportPhonesTask;
import lime.taxi.key.lib.service.task.LoadTripsTask;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;
import lime.taxi.taxiclient.webAPIv2.TripInfo;

public class TripHistoryFragment extends BaseFragment {
    protected ListView listView;
    protected TextView emptyView;
    protected TripAdapter adapter = new TripAdapter();
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A long press during the action mode returns false, so the list treats it as not
            // consumed.
            if (actionMode != null)
                return false;

            // Start the contextual action mode
            actionMode = ((android.support.v7.app.AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
            // Multiple choice is switched on only for the action mode and switched back off in
            // onDestroyActionMode.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setItemChecked(i, true);
            return true;
        }
    };
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (actionMode == null)
                openTrip(adapter.getTrip(i));
            else
                listView.setItemChecked(i, listView.isItemChecked(i));
        }
    };

    private void openTrip(TripInfo trip) {
        BaseFragment tripScreen = frmTripHistoryRec.newInstance(trip);
        replaceFragmentAnimated(tripScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frmtriphistory, container, false);
        listView = (ListView) v.findViewById(R.id.listTrip);
        emptyView = (TextView) v.findViewById(R.id.tvEmpty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(clickListener);
        listView.setOnItemLongClickListener(longClickListener);
        runWithProgress(new LoadTripsTask());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Finishing the mode runs onDestroyActionMode, which resets the list's choices and clears
        // actionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    protected void onTaskDone(int requestID, Runnable task) {
        if (task instanceof LoadTripsTask) {
            updateTrips(((LoadTripsTask) task).trips);
        }
        // After a delete, the list is refreshed from the trips this task returns.
        if (task instanceof ImportPhonesTask) {
            updateTrips(((ImportPhonesTask) task).trips);
        }
        super.onTaskDone(requestID, task);
    }

    private void updateTrips(List<TripInfo> trips) {
        // A null list changes nothing; an empty one hides the list and shows the empty text but
        // leaves the adapter's rows in place.
        if (trips != null) {
            if (trips.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.setTrips(trips);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.frmtriphistory_title);
    }

    /**
     * Non-null exactly while the contextual mode is shown; both click listeners branch on it.
     */
    private ActionMode actionMode = null;
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_triphistory_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true; // Return false if nothing is done
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // Checked positions are turned into trips before anything is removed, since
                    // removal shifts positions.
                    List<TripInfo> trips = new ArrayList<TripInfo>();
                    List<String> refids = new ArrayList<String>();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    if (checked != null) {
                        for (int i = 0; i < checked.size(); i++) {
                            // The checked array can keep false entries for rows unchecked again,
                            // so only true values are taken.
                            boolean value = checked.valueAt(i);
                            if (value) {
                                int idx = checked.keyAt(i);
                                TripInfo trip = adapter.getTrip(idx);
                                trips.add(trip);
                                refids.add(trip.getRefid());
                            }
                        }
                    }
                    // Rows leave the adapter at once, before the task finishes; its returned trips
                    // later replace the list.
                    adapter.removeTrips(trips);
                    runWithProgress(new ImportPhonesTask(refids));
                    // finish() leads to onDestroyActionMode below.
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            listView.clearChoices();
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // Setting the adapter again makes the list rebuild its rows, dropping the checked
            // look.
            listView.setAdapter(adapter);
            actionMode = null;
        }

    };

    public class TripAdapter extends BaseAdapter {
        private List<TripInfo> trips = new ArrayList<TripInfo>();

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int i) {
            // Ids come from the refid: its UUID's hash when it parses as a UUID, otherwise the
            // string's own hash.
            try {
                return UUID.fromString(getTrip(i).getRefid()).hashCode();
            } catch (Throwable t) {
                return getTrip(i).getRefid().hashCode();
            }
        }

        @Override
        public int getCount() {
            return trips.size();
        }

        public TripInfo getTrip(int i) {
            return trips.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getTrip(i);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TripInfo trip = getTrip(i);
            TextView tv;
            if (convertView == null) {
                // создаем новый
                convertView = getActivity().getLayoutInflater().inflate(R.layout.triprec, null);
            }
            tv = (TextView) convertView.findViewById(R.id.tvTime);
            tv.setText(formatters.timeFormat.format(trip.getEndtime()));

            TextView tvFrom1 = (TextView) convertView.findViewById(R.id.tvFrom1);
            TextView tvFrom2 = (TextView) convertView.findViewById(R.id.tvFrom2);

            // The first address is the start and the last the destination; with one address only
            // the start shows. E.g. three addresses show 0 as start, 2 as destination, and the gap
            // marker for the stop between.
            ShortAddressInfo addrFrom = trip.getAddressList().size() > 0 ? trip.getAddressList().get(0) : null;
            ShortAddressInfo addrTo = null;
            if (trip.getAddressList().size() > 1) {
                addrTo = trip.getAddressList().get(trip.getAddressList().size() - 1);
            }
            tvFrom1.setText(addrFrom == null ? "" : addrFrom.getAddress());

            TextView tvTo1 = (TextView) convertView.findViewById(R.id.tvTo1);
            TextView tvTo2= (TextView) convertView.findViewById(R.id.tvTo2);
            ImageView line1 = (ImageView) convertView.findViewById(R.id.line1);
            ImageView circle2 = (ImageView) convertView.findViewById(R.id.circle2);

            // Both states are set explicitly because rows are recycled, so a row reused for a trip
            // with a destination shows its parts again.
            if (addrTo == null) {
                tvTo1.setVisibility(View.GONE);
                tvTo2.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                circle2.setVisibility(View.GONE);
            } else {
                tvTo1.setVisibility(View.VISIBLE);
                tvTo2.setVisibility(View.VISIBLE);
                tvTo1.setText(addrTo.getAddress());
                line1.setVisibility(View.VISIBLE);
                circle2.setVisibility(View.VISIBLE);
            }

            tv = (TextView) convertView.findViewById(R.id.tvgap);
            tv.setVisibility(trip.getAddressList().size() > 2 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        public void setTrips(List<TripInfo> trips) {
            // Copies into the adapter's own list, so later changes to the caller's list do not
            // reach the adapter.
            this.trips.clear();
            this.trips.addAll(trips);
            notifyDataSetChanged();
        }

        public void removeTrips(List<TripInfo> tripsToRemove) {
            // Matching uses TripInfo.equals.
            trips.removeAll(tripsToRemove);
            notifyDataSetChanged();
        }

    }
}
