/*
 * Links the five views of the invite activity to its fields by ID. A missing view or a wrong type
 * throws when the binding is built. unbind sets every field back to null, and a second unbind
 * throws IllegalStateException.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmInviteFriends_ViewBinding implements Unbinder {
  private frmInviteFriends target;

  public frmInviteFriends_ViewBinding(frmInviteFriends target, View source) {
    this.target = target;

    // The description strings are used only in the exception message when a lookup or cast fails.
    target.tvInfoInvite = Utils.findRequiredViewAsType(source, R.id.tvInfoInvite, "field 'tvInfoInvite'", TextView.class);
    target.tvPromoCode = Utils.findRequiredViewAsType(source, R.id.tvPromoCode, "field 'tvPromoCode'", TextView.class);
    target.llInviteTitle = Utils.findRequiredViewAsType(source, R.id.llInviteTitle, "field 'llInviteTitle'", LinearLayout.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnInvite = Utils.findRequiredViewAsType(source, R.id.btnInvite, "field 'btnInvite'", Button.class);
  }

  @Override
  public void unbind() {
    frmInviteFriends target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvInfoInvite = null;
    target.tvPromoCode = null;
    target.llInviteTitle = null;
    target.btnCancel = null;
    target.btnInvite = null;
  }
}
