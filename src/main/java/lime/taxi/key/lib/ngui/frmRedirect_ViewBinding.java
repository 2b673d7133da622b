/*
 * Connects the frmRedirect activity to its layout through Butter Knife. The constructor fills the
 * activity's three view fields and attaches a debounced click listener to each of twelve drawer
 * items; each listener forwards to the matching menu method. unbind undoes this: it clears the
 * activity's fields, removes the click listeners and drops every reference it held.
 */
package lime.taxi.key.lib.ngui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;

public class frmRedirect_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks bindings as already cleared.
   */
  private frmRedirect target;

  /**
   * Each drawer item view is kept so unbind can remove its click listener later.
   */
  private View newOrderView;
  private View favoritesView;
  private View tripHistoryView;
  private View bonusAccountView;
  private View bonusInviteFriendView;
  private View cardsInfoView;
  private View bonusRegisterPromocodeView;
  private View couponsView;
  private View aboutTarrifsView;
  private View feedbackView;
  private View preferencesView;
  private View exitView;

  /**
   * Must run after the layout is inflated; each lookup throws when its view is missing, naming the
   * field or method from the description string.
   */
  public frmRedirect_ViewBinding(final frmRedirect target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.tvConnErrorMsg = Utils.findRequiredView(source, R.id.connErrorMsg, "field 'tvConnErrorMsg'");
    target.llAddItems = Utils.findRequiredViewAsType(source, R.id.llAddItems, "field 'llAddItems'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.liNewOrder, "method 'menuNewOrderClick'");
    newOrderView = view;
    // The debouncing listener drops a repeat click that comes before it re-enables itself, so a
    // quick double tap on a drawer item runs its menu method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuNewOrderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liFavorites, "method 'menuFavoritesClick'");
    favoritesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuFavoritesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liHistory, "method 'menuTripHistoryClick'");
    tripHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuTripHistoryClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liBonusAccount, "method 'menuBonusAccountClick'");
    bonusAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuBonusAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liBonusInviteFriends, "method 'menuBonusIviteFriendClick'");
    bonusInviteFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuBonusIviteFriendClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liCardsInfo, "method 'menuCardsInfoClick'");
    cardsInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuCardsInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liBonusRegisterPromocode, "method 'menuBonusRegisterPromocodeClick'");
    bonusRegisterPromocodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuBonusRegisterPromocodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liCoupons, "method 'menuCouponsClick'");
    couponsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuCouponsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liAboutTarrifs, "method 'menuAboutTarrifsClick'");
    aboutTarrifsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuAboutTarrifsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liFeedback, "method 'menuFeedbackClick'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liPreferences, "method 'menuPreferencesClick'");
    preferencesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuPreferencesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.liExit, "method 'menuExitClick'");
    exitView = view;
    // Exit forwards to menuExitClick, which hands control to the state manager rather than
    // finishing the activity here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.menuExitClick();
      }
    });
  }

  @Override
  public void unbind() {
    frmRedirect target = this.target;
    // A second unbind throws instead of doing nothing, so a repeated call is reported.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the views are released, so any later unbind call hits the check
    // above.
    this.target = null;

    target.drawerLayout = null;
    target.tvConnErrorMsg = null;
    target.llAddItems = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the activity.
    newOrderView.setOnClickListener(null);
    newOrderView = null;
    favoritesView.setOnClickListener(null);
    favoritesView = null;
    tripHistoryView.setOnClickListener(null);
    tripHistoryView = null;
    bonusAccountView.setOnClickListener(null);
    bonusAccountView = null;
    bonusInviteFriendView.setOnClickListener(null);
    bonusInviteFriendView = null;
    cardsInfoView.setOnClickListener(null);
    cardsInfoView = null;
    bonusRegisterPromocodeView.setOnClickListener(null);
    bonusRegisterPromocodeView = null;
    couponsView.setOnClickListener(null);
    couponsView = null;
    aboutTarrifsView.setOnClickListener(null);
    aboutTarrifsView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    preferencesView.setOnClickListener(null);
    preferencesView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
