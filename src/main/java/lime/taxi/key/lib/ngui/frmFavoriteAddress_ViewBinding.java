/*
 * Binds frmFavoriteAddress's list and empty-text fields to the layout, and routes list item clicks
 * to onAddressItemClick and add-button clicks to onAddClick. unbind clears both the fields and the
 * listeners, and throws if the binding was already released.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmFavoriteAddress_ViewBinding implements Unbinder {
  private frmFavoriteAddress target;

  private View favoriteListView;

  private View addButtonView;

  public frmFavoriteAddress_ViewBinding(final frmFavoriteAddress target, View source) {
    this.target = target;

    View view;
    // A layout without this id makes findRequiredView throw, naming the quoted field and method.
    view = Utils.findRequiredView(source, R.id.favoriteAddressList, "field 'lvFavoriteAddresses' and method 'onAddressItemClick'");
    target.lvFavoriteAddresses = Utils.castView(view, R.id.favoriteAddressList, "field 'lvFavoriteAddresses'", ListView.class);
    favoriteListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onAddressItemClick(parent, itemView, position, id);
      }
    });
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAdd, "method 'onAddClick'");
    addButtonView = view;
    // Debounced, so a quick double tap opens the add screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddClick();
      }
    });
  }

  @Override
  public void unbind() {
    frmFavoriteAddress target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled before the listeners are detached through the saved view references.
    target.lvFavoriteAddresses = null;
    target.tvEmpty = null;

    ((AdapterView<?>) favoriteListView).setOnItemClickListener(null);
    favoriteListView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
  }
}
