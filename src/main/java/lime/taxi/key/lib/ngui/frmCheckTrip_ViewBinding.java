/*
 * Binds the rating part of frmchecktrip to fields of frmCheckTrip and wires a debounced click on
 * tvInfoInvite to onClickInviteFriends. The unbind method nulls those fields and detaches that
 * listener, and it throws if it is called a second time.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

/**
 * Binds the rating part of frmchecktrip and routes taps on the invite text to
 * onClickInviteFriends.
 */
public class frmCheckTrip_ViewBinding implements Unbinder {
  private frmCheckTrip target;

  /**
   * Kept so unbind can still reach the view and remove its click listener after the target's own
   * field has been nulled.
   */
  private View tvInfoInviteView;

  public frmCheckTrip_ViewBinding(final frmCheckTrip target, View source) {
    this.target = target;

    View view;
    target.llRating = Utils.findRequiredViewAsType(source, R.id.llRating, "field 'llRating'", LinearLayout.class);
    target.btnOK = Utils.findRequiredViewAsType(source, R.id.btnOK, "field 'btnOK'", Button.class);
    target.edCommentTrip = Utils.findRequiredViewAsType(source, R.id.edCommentTrip, "field 'edCommentTrip'", EditText.class);
    // tvBlackListWarn is stored as a plain View, so no type check is made for it.
    target.tvBlackListWarn = Utils.findRequiredView(source, R.id.tvBlackListWarn, "field 'tvBlackListWarn'");
    target.rbVoditel = Utils.findRequiredViewAsType(source, R.id.rbVoditel, "field 'rbVoditel'", RatingBar.class);
    target.llRatingAndDone = Utils.findRequiredViewAsType(source, R.id.llRatingAndDone, "field 'llRatingAndDone'", LinearLayout.class);
    // One lookup serves both the field and the click listener; castView then checks that the view
    // is a TextView before it is stored in the field.
    view = Utils.findRequiredView(source, R.id.tvInfoInvite, "field 'tvInfoInvite' and method 'onClickInviteFriends'");
    target.tvInfoInvite = Utils.castView(view, R.id.tvInfoInvite, "field 'tvInfoInvite'", TextView.class);
    tvInfoInviteView = view;
    // The debouncing listener ignores further taps until the one it handled has settled, so a
    // quick double tap calls onClickInviteFriends only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickInviteFriends();
      }
    });
    target.ivGift = Utils.findRequiredViewAsType(source, R.id.ivGift, "field 'ivGift'", ImageView.class);
  }

  @Override
  public void unbind() {
    frmCheckTrip target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llRating = null;
    target.btnOK = null;
    target.edCommentTrip = null;
    target.tvBlackListWarn = null;
    target.rbVoditel = null;
    target.llRatingAndDone = null;
    target.tvInfoInvite = null;
    target.ivGift = null;

    // The listener holds the target, so removing it stops the view from calling into a fragment
    // whose fields are already null.
    tvInfoInviteView.setOnClickListener(null);
    tvInfoInviteView = null;
  }
}
