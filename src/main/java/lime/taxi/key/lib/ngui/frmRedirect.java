/*
 * Acts as the main screen: a navigation drawer around one content container whose fragment follows
 * the current application state. On creation and on each new intent it reads the state manager's
 * current state, then either starts another activity, finishes, or swaps in the fragment for that
 * state. Drawer items open more fragments on the back stack, or open activities. Back-stack
 * changes, drawer open and close, and order or config events all call refreshScreen, which sets
 * the toolbar, the drawer lock and the visible menu items. While resumed, a one-second poll shows
 * or hides the connection error banner.
 */
package lime.taxi.key.lib.ngui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.address.AddressBar;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap;
import lime.taxi.key.lib.service.state.ApplicationState;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.state.AutoArrivingState;
import lime.taxi.key.lib.service.state.ComposingOrderState;
import lime.taxi.key.lib.service.state.OrderState;
import lime.taxi.key.lib.service.state.SignInState;
import lime.taxi.key.lib.service.state.SearchingAutoState;
import lime.taxi.key.lib.service.state.TrackState;
import lime.taxi.taxiclient.webAPIv2.UrlAddInfo;

public class frmRedirect  extends BaseActivity{
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;

    @BindView(R.id.connErrorMsg) View tvConnErrorMsg;

    @BindView(R.id.llAddItems) LinearLayout llAddItems;

    /**
     * Created in onCreate and used as a listener, so the toolbar and screen are refreshed each
     * time the drawer opens or closes; updateToolbarAndDrawer switches its indicator between the
     * drawer icon and the up arrow.
     */
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private ErrorLogger logger3= ErrorLogger.getInstance();
    /**
     * Created while the activity is constructed, so the poller runs on the main thread, where it
     * can change the banner's visibility.
     */
    private Handler connectionHandler=new Handler();
    private Handler spareHandler=new Handler();
    /**
     * Re-posts itself every 1000 ms to keep the banner in step with network availability; it stops
     * once the activity is destroyed or when onPause clears the handler's queue.
     */
    Runnable connectionPoller=new Runnable() {
        @Override
        public void run() {
            if (isDestroyed()) return;
            if (getServiceManager().isNetworkUnavailable()){
                tvConnErrorMsg.setVisibility(View.VISIBLE);
            }else{
                tvConnErrorMsg.setVisibility(View.GONE);
            }
            connectionHandler.postDelayed(this, 1000);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmredirect);

        // Must follow setContentView, because the generated binding looks the drawer, banner and
        // menu views up in the inflated layout and throws if one is missing.
        ButterKnife.bind(this, this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both description resources are 0, so the toggle supplies no open or close description
        // text.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this,
                drawerLayout,
                /* DrawerLayout object */
                0,
                /* "open drawer" description */
                0
                /* "close drawer" description */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                updateToolbarAndDrawer();
                refreshScreen();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateToolbarAndDrawer();
                refreshScreen();
            }
        };
        // Syncs the toggle's indicator with the drawer's current open or closed state before the
        // listener is attached.
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);

        AppStateManager stateManager = getServiceManager().getOrderState();
        logger3.info("frmRedirect savedInstanceState="+savedInstanceState+", state="+stateManager.getCurrentState());
        // When started in the restoring state, any fragments left on the back stack are dropped
        // and the state manager is asked to restore, instead of picking a fragment from the state
        // here.
        if (stateManager.getCurrentState() == stateManager.restoringState) {
            logger3.info("frmRedirect restored within EXIT state. Emulating standard app run...");
            // A null name with the inclusive flag pops every entry on the back stack.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getServiceManager().getOrderState().onRestoreState();
        } else {
            redirectToForm();
        }

        // Removed again in onDestroy so the fragment manager drops this listener when the activity
        // goes away.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshScreen();
        // Called directly, not posted, so the banner is right at once on resume; the call then
        // schedules its own next run.
        connectionPoller.run();

        ApplicationState state = getServiceManager().getOrderState().getCurrentState();
        // For order states, an order update is scheduled with zero delay so order data is
        // refreshed as soon as the screen returns.
        if ((state instanceof OrderState))
            getServiceManager().scheduleOrderUpdate(0L);

        openPromoCodeIfAvailable();

    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionHandler.removeCallbacksAndMessages(null);//Идем в паузу, значит останавливаем проверку соединения.
    }

    /**
     * Opens the promo code screen on each resume while a promo code is stored and bonus or coupon
     * is on, but only in the composing, searching, arriving or tracking states.
     */
    private void openPromoCodeIfAvailable() {
        if ((getServiceManager().getOrderState().getCurrentState() instanceof ComposingOrderState) ||
                (getServiceManager().getOrderState().getCurrentState() instanceof SearchingAutoState)||
                (getServiceManager().getOrderState().getCurrentState() instanceof AutoArrivingState)||
                (getServiceManager().getOrderState().getCurrentState() instanceof TrackState)  ) {
            final Settings settings = getServiceManager().getSettings();
            if ((settings.getCurrentConfig().isBonusEnabled() ||
                    settings.getCurrentConfig().isCouponEnabled()) && settings.getPromoCode() != null) {
                startActivity(new Intent(this, frmInputPromoCode.class));
            }
        }
    }

    @OnClick(R.id.liNewOrder)
    void menuNewOrderClick() {
        drawerLayout.closeDrawers();
        // The dialog text differs only while composing; the action on confirm is the same.
        int messageResId = (getServiceManager().getOrderState().getCurrentState() == getServiceManager().getOrderState().composing) ? R.string.app_asknewordernotwork_desc : R.string.app_askneworderwork_desc;
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.app_askneworder_title)
                .setMessage(messageResId)
                .setPositiveButton(R.string.app_askneworder_yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming reports onNewOrder(false) to the state manager. Cancel
                        // has a null listener and does nothing else.
                        getServiceManager().getOrderState().onNewOrder(false);
                    }
                })
                .setNegativeButton(R.string.app_cancel, null)
                .show();
    }

    @OnClick(R.id.liFavorites)
    void menuFavoritesClick() {
        // The "favorite_address" tag names this back-stack entry, so popToTag can return to it
        // later; the other drawer screens use showFragment with a null tag.
        replaceFragment(new frmFavoriteAddress(), "favorite_address");
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liHistory)
    void menuTripHistoryClick() {
        showFragment(new TripHistoryFragment());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liBonusAccount)
    void menuBonusAccountClick() {
        BonusDialogs.openBonusScreen(this);
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liBonusInviteFriends)
    void menuBonusIviteFriendClick() {
        openInviteFriends();
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liCardsInfo)
    void menuCardsInfoClick() {
        showFragment(frmChoosePayment.newInstance(false));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liBonusRegisterPromocode)
    void menuBonusRegisterPromocodeClick() {
        openPromoCodeInput();
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liCoupons)
    void menuCouponsClick() {
        showFragment(frmChoosePayment.newInstance(false));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liAboutTarrifs)
    void menuAboutTarrifsClick() {
        drawerLayout.closeDrawers();
        // With no tariff link in the current config nothing opens, though the drawer is already
        // closed.
        if (getServiceManager().getSettings().getCurrentConfig().getUrl_abouttarrifs() != null) {
            showFragment(BrowserFragment.newInstance(getString(R.string.frmredirect_abouttarifs),
                    getServiceManager().getSettings().getCurrentConfig().getUrl_abouttarrifs()));
        }
    }

    @OnClick(R.id.liFeedback)
    void menuFeedbackClick() {
        Settings settings = getServiceManager().getSettings();
        final String email = settings.getCurrentConfig().getFeedback_email();
        if ((email != null)) {
            // A mailto URI with ACTION_SENDTO offers only apps that handle email, with the
            // configured address as the recipient.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject));
            // The body template is filled with the user's phone, device id, app version and device
            // model, in that order.
            emailIntent.putExtra(Intent.EXTRA_TEXT,
                    getString(R.string.feedback_email_body_template,
                            settings.getUserInfo().getPhone(),
                            settings.getDeviceid(),
                            settings.getAppVersion(),
                            settings.getDeviceModel()));
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_choose_app_title)));
            } catch (ActivityNotFoundException ex) {
                // no app can handle the mail intent
            }
        }
        // The drawer closes whether or not a feedback address is set.
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liPreferences)
    void menuPreferencesClick() {
        showFragment(new frmPrefs());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.liExit)
    void menuExitClick() {
            drawerLayout.closeDrawers();
            // Exit goes through the same onStart transition as pressing back on the root screen.
            getServiceManager().getOrderState().onStart();
    }

    private void openInviteFriends() {
        startActivity(new Intent(this, frmInviteFriends.class));
        drawerLayout.closeDrawers();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * Every back-stack change, including pops and the state-driven replacements, refreshes the
     * toolbar, drawer lock and menu.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            refreshScreen();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity instance is reused for the new intent, so the screen is chosen again from
        // whatever the state is now.
        redirectToForm();
    }

    private void openPromoCodeInput() {
        startActivity(new Intent(this, frmInputPromoCode.class));
        drawerLayout.closeDrawers();
    }

    /**
     * Chooses the screen for the current state by identity against the state manager's own state
     * objects. The district, login and stopped states each start their own activity, with
     * clear-top and single-top flags, and return; the restoring state finishes this activity. Any
     * other state maps to one fragment class, and a state that matches none leaves the container
     * unchanged.
     */
    private void redirectToForm() {
        AppStateManager stateManager = getServiceManager().getOrderState();
        ApplicationState state = stateManager.getCurrentState();
        logger3.log(true,"call redirectToForm, stateInfo = " + state);

        if (state == stateManager.districtState) {
            Intent intent = new Intent(this, FirstRunActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        } else if (state == stateManager.loginState) {
            Intent intent = new Intent(this, frmRegister.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        } else if (state == stateManager.stoppedState) {
            Intent intent = new Intent(this, WrongApiVersionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        } else if (state == stateManager.restoringState) {
            finish();
            return;
        }

        // pick the fragment for the current state, unless it is already shown
        BaseFragment newFragment = null;
        // The fragment now in the container is compared by exact class, so a state whose screen is
        // already shown creates no transaction.
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);

        boolean withAnimation = true;
        if (state == stateManager.composing) {
            if (oldFragment == null || oldFragment.getClass() != frmFromMap.class)
                newFragment = frmFromMap.newInstance();
        }

        if (state == stateManager.searchingAutoState) {
            if (oldFragment == null || oldFragment.getClass() != frmOrderProgressOnMap.class)
                newFragment = new frmOrderProgressOnMap();
        }

        if (state == stateManager.autoConfirmState) {
            if (oldFragment == null || oldFragment.getClass() != frmAutoConfirm.class)
                newFragment = new frmAutoConfirm();
        }

        // Searching, arriving, arrived and tracking all map to frmOrderProgressOnMap, so going
        // from searching to arriving keeps the same fragment instance and commits nothing.
        if (state == stateManager.autoArrivingState || state == stateManager.autoArrivedState) {
            if (oldFragment == null || oldFragment.getClass() !=  frmOrderProgressOnMap.class)
                newFragment = new frmOrderProgressOnMap();
        }

        if (state == stateManager.trackState) {
            if (oldFragment == null || oldFragment.getClass() != frmOrderProgressOnMap.class)
                newFragment = new frmOrderProgressOnMap();
        }

        if (state == stateManager.tripStartedState) {
            if (oldFragment == null || oldFragment.getClass() !=  frmCheckTrip.class)
                newFragment = new frmCheckTrip();
        }

        if (state == stateManager.askPaymentState) {
            if (oldFragment == null || oldFragment.getClass() !=  frmCheckTripAskPayment.class)
                newFragment = new frmCheckTripAskPayment();
        }

        if (state == stateManager.tripFinishedState) {
            if (oldFragment == null || oldFragment.getClass() !=  frmCheckTripPaymentSuccess.class) {
                newFragment = new frmCheckTripPaymentSuccess();
                withAnimation = false;
            }
        }

        if (state == stateManager.orderAcceptedState) {
            if (oldFragment == null || oldFragment.getClass() !=  CancelOrderFragment.class)
                newFragment = new CancelOrderFragment();
        }

        logger3.info("oldFragment=" + oldFragment+", newFragment="+newFragment);
        if (newFragment != null) {
            // The state screen lives in a back-stack entry named "top". Popping "top" inclusively
            // removes the old state screen and all drawer screens above it, so the new state
            // screen sits where the old one was, with a new "top" entry.
            getSupportFragmentManager().popBackStack("top", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, newFragment).addToBackStack("top");
            // Slides only when replacing a fragment already on screen; the first screen and the
            // trip-finished screen appear without animation.
            if (withAnimation && oldFragment != null)
                transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
            // Allows state loss, so the swap still happens if this runs after the activity's state
            // has been saved; such a transaction is not kept in the saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the drawer indicator shows, the home button opens or closes the drawer and is
        // fully handled here.
        if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            // Otherwise home acts as up: it pops one entry, but only when more than the root "top"
            // entry is on the stack; with just one entry it falls through to the default handling.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (getSupportFragmentManager().popBackStackImmediate()){
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The current fragment gets the first chance: a BaseFragment whose onBackPressed2 returns
        // true has consumed the press, and nothing else happens.
        boolean onBackPressed = !(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed2();
        if (onBackPressed) {
            // Above the root state screen, back pops one entry. At the root the state manager's
            // onStart is called instead of finishing the activity, the same path as the Exit menu
            // item.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                getServiceManager().getOrderState().onStart();
            }
        }
    }


      /**
       * Shared by the drawer toggle, back-stack listener, onResume and the event handlers; the
       * toolbar is updated before the drawer menu.
       */
      private void refreshScreen() {
        updateToolbarAndDrawer();
        updateMenuItems();
    }


    public void updateToolbarAndDrawer() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        String title = getString(R.string.config_app_name);
        View headerView = null;
        // Set when frmMain is on screen, so the drawer stays usable there even when the stack is
        // deeper than one entry.
        boolean itemSelected = false;

        FragmentManager fm = getSupportFragmentManager();
        // Builds a " > "-separated list of the back-stack entries just for the log line.
        StringBuilder str=new StringBuilder();
        for (int i=0;i<fm.getBackStackEntryCount();i++){
            str.append(" > ");
            str.append(fm.getBackStackEntryAt(i).toString());
        }
        logger3.info("frmRedirect backstack: "+str.toString());
        int backStackCount = fm.getBackStackEntryCount();
        // With an empty back stack the app name stays the title and no custom header is shown;
        // otherwise a BaseFragment in the container supplies both.
        if (backStackCount >= 1) {
            Fragment fragment = fm.findFragmentById(R.id.fragment_content);
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = ((BaseFragment) fragment);
                title = baseFragment.getTitle();
                headerView = baseFragment.getHeaderView();
            }
            if (fragment instanceof frmMain) {
                itemSelected = true;
            }
        }

        // For example, a state screen plus Preferences gives two entries: the drawer locks closed
        // and the toggle shows an up arrow, so home pops back through onOptionsItemSelected. With
        // one entry, or with frmMain showing, the drawer stays open to swipes.
        boolean isPopAvailable = (fm.getBackStackEntryCount() > 1) && !itemSelected;
        if (isPopAvailable) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        drawerToggle.setDrawerIndicatorEnabled(!isPopAvailable);

        actionBar.setCustomView(headerView);
        // The custom view is enabled only when the fragment gave a header, so a null header leaves
        // only the plain title.
        actionBar.setDisplayShowCustomEnabled(headerView != null);
        actionBar.setTitle(title);
    }


    /**
     * Sets which drawer items show from the current config. Bonus mode shows the balance,
     * formatted by the config's converter, and shows the invite and promo code items only when a
     * bonus info reference exists. Without bonus, the promo code item is always hidden. Coupon
     * mode hides the balance item even when bonus is on, and shows the coupons item.
     */
    public void updateMenuItems() {
        final Formats formatters =  getServiceManager().getSettings().getFormatters();

        ListItemWidget liBonusAccount = drawerLayout.findViewById(R.id.liBonusAccount);
        ListItemWidget liBonusInviteFriends = drawerLayout.findViewById(R.id.liBonusInviteFriends);
        ListItemWidget liBonusRegisterPromocode = drawerLayout.findViewById(R.id.liBonusRegisterPromocode);
        View vDividerBonus = drawerLayout.findViewById(R.id.vDividerBonus);
        if (getServiceManager().getSettings().getCurrentConfig().isBonusEnabled()) {
            liBonusAccount.setFirstLine(String.format(getString(R.string.menu_bonus_balance),
                    formatters.converter.format(getServiceManager().getSettings().getCurrentConfig().getClientInfo().getBonusSum())));
            liBonusAccount.setVisibility(View.VISIBLE);

            if (getServiceManager().getSettings().getCurrentConfig().getBonusInfoRef() != null) {
                liBonusInviteFriends.setVisibility(View.VISIBLE);
                liBonusRegisterPromocode.setVisibility(View.VISIBLE);
            } else {
                liBonusInviteFriends.setVisibility(View.GONE);
                liBonusRegisterPromocode.setVisibility(View.GONE);
            }
            vDividerBonus.setVisibility(View.VISIBLE);

        } else {
            if (!getServiceManager().getSettings().getCurrentConfig().isCouponEnabled()) {
                liBonusAccount.setVisibility(View.GONE);
                liBonusInviteFriends.setVisibility(View.GONE);
                vDividerBonus.setVisibility(View.GONE);
            } else
                liBonusInviteFriends.setVisibility(View.VISIBLE); //show bonus_invite_item in coupon client

            liBonusRegisterPromocode.setVisibility(View.GONE);

            // Whatever the coupon branch above set, in non-bonus mode the invite item's visibility
            // ends up decided by whether a bonus info reference exists.
            if (getServiceManager().getSettings().getCurrentConfig().getBonusInfoRef() != null) {
                liBonusInviteFriends.setVisibility(View.VISIBLE);
            } else
                liBonusInviteFriends.setVisibility(View.GONE);
        }

        if (getServiceManager().getSettings().getCurrentConfig().isCouponEnabled()) {
            liBonusAccount.setVisibility(View.GONE);
        }

        ListItemWidget liCardsInfo = drawerLayout.findViewById(R.id.liCardsInfo);
        // The cards item appears only when the config carries card payment info.
        if (getServiceManager().getSettings().getCurrentConfig().getPayByCardInfo() != null) {
            liCardsInfo.setVisibility(View.VISIBLE);
        } else
            liCardsInfo.setVisibility(View.GONE);

        ListItemWidget liCoupons = drawerLayout.findViewById(R.id.liCoupons);
        if (getServiceManager().getSettings().getCurrentConfig().isCouponEnabled()) {
            liCoupons.setVisibility(View.VISIBLE);
        } else
            liCoupons.setVisibility(View.GONE);

        // The old additional items are cleared before re-adding, so repeated refreshes do not
        // duplicate them, and a list that is now empty or missing leaves none.
        llAddItems.removeAllViews();
        if (getServiceManager().getSettings().getCurrentConfig().getUrlAddInfoList() != null) {
            if (getServiceManager().getSettings().getCurrentConfig().getUrlAddInfoList().size() > 0) {
                // Each extra link becomes a drawer row with its name on the first line, an empty
                // second line and no icon; tapping it opens the link's URL in a BrowserFragment on
                // the back stack.
                for (final UrlAddInfo info : getServiceManager().getSettings().getCurrentConfig().getUrlAddInfoList()) {
                    final ListItemWidget addItemWidget = ListItemWidget.create(this, new AddressBar() {
                        @Override
                        public String getFirstLine() {
                            return info.getName();
                        }

                        @Override
                        public String getSecondLine() {
                            return "";
                        }

                        @Override
                        public Integer getIconRes() {
                            return null;
                        }

                        @Override
                        public String getExtra() {
                            return null;
                        }
                    });
                    addItemWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BrowserFragment addItemFragment = BrowserFragment.newInstance(info.getName(), info.getUrl());
                            showFragment(addItemFragment);
                        }
                    });

                    addItemWidget.setFirstLineTextColor(getResources().getColor(R.color.theme_text_secondary));
                    llAddItems.addView(addItemWidget);

                }
            }
        }
    }


    public void onEventMainThread(SignInState.EmptyState event) {
        showRegisterSuccess();
        // Removing the sticky event keeps the registration message from being shown again when the
        // event would otherwise be redelivered.
        de.greenrobot.event.EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread, so these can touch views
     * directly; order or config changes redraw the toolbar and drawer menu.
     */
    public void onEventMainThread(ComposingOrderData.ComposingOrderChangedEvent event) {
        refreshScreen();
    }

    public void onEventMainThread(Settings.CurrentConfigChangedEvent event) {
        refreshScreen();
    }

    private void showRegisterSuccess() {
        SnackbarHelper.showSnackbarRes(drawerLayout, R.string.register_complete_succ);
    }

    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    /**
     * Replaces the container's fragment with slide animations and pushes the change on the back
     * stack under the given tag, so back or up undoes it and restores the previous fragment.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
                .replace(R.id.fragment_content, fragment)
                .addToBackStack(tag)
                .commit();
    }


    /**
     * Returns to frmMain: if an entry named "frmMain" exists, pops back to it and keeps it. If the
     * scan reaches the last entry without finding one, it pops back to the root "top" entry and
     * pushes a new frmMain. For example, [top, prefs] at i = 1 pops prefs and pushes frmMain,
     * giving [top, frmMain]. An empty back stack runs no loop and does nothing.
     */
    public void goToMainScreen() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i=0;i<fm.getBackStackEntryCount();i++){
            if("frmMain".equals(fm.getBackStackEntryAt(i).getName())){
                fm.popBackStack("frmMain", 0);
                break;
            }
            if(i==fm.getBackStackEntryCount()-1) {
                fm.popBackStack("top", 0);
                replaceFragment(frmMain.newInstance(), "frmMain");
                break;
            }
        }
    }


    /**
     * Pops every entry above the most recent one with this tag, leaving that entry; a tag not on
     * the stack pops nothing.
     */
    public void popToTag(String tag) {
        getSupportFragmentManager().popBackStack(tag, 0);
    }
}
