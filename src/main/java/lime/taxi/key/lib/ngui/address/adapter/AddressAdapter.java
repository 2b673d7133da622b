/*
 * Adapts a list of address entries to an Android list view. Callers edit the list returned by
 * getItems() in place and then notify the adapter. getView turns each entry into a row through
 * toDisplay() and ListItemWidget.createOrReuse, passing convertView so rows can be reused.
 */
package lime.taxi.key.lib.ngui.address.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import lime.taxi.key.lib.ngui.ListItemWidget;
import lime.taxi.key.lib.ngui.address.AddressEntry;

/**
 * Shows address entries as list rows. Callers fill getItems() and then notify.
 */
public class AddressAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list object is final and never replaced, so a reference taken from getItems() stays tied
     * to what the adapter shows.
     */
    private final List<AddressEntry> items = new ArrayList<>();

    public AddressAdapter(Context context) {
        this.context = context;
    }

    public List<AddressEntry> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AddressEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot and not the entry when
        // entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ListItemWidget.createOrReuse(context, getItem(position).toDisplay(), convertView);
    }
}
