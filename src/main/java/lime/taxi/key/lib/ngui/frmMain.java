/*
 * Runs the main order-composing screen. It reads the shared composing-order data and redraws the
 * address rows, tariff, features, cost, payment and comment when that data or the config changes.
 * A tapped address row is remembered in selectedIdent, which survives state saves. The address
 * picked on another screen is written to that row on the next onResume. Pressing a create button
 * goes through validateAndCreateOrder, which may first run a cost estimate and re-enter itself
 * from onTaskDone, then either opens the auto-search screen or runs a create-order task. While the
 * fragment is resumed, a handler re-checks the order parameters every 6 seconds, and posted layout
 * passes keep the bottom spacer's height matched to the bottom panel.
 */
package lime.taxi.key.lib.ngui;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.AddressMapHelper;
import lime.taxi.key.lib.dao.AddressMapHelper.AddressForMainForm;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.AddressEntry;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.key.lib.ngui.address.provider.HistoryManager;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.ngui.widget.AddressItemView;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.ConfigChangedTask;
import lime.taxi.key.lib.service.task.CreateOrderRefreshTask;
import lime.taxi.key.lib.service.task.EstimateCostTask;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;

public class frmMain extends BaseFragment {
    @BindView(R.id.svContainer)
    ScrollView svContainer;
    @BindView(R.id.ivCircleAdd)
    ImageView ivCircleAdd;
    @BindView(R.id.llContainerBottom)
    LinearLayout llContainerBottom;
    @BindView(R.id.llAddreses)
    LinearLayout llAddreses;
    @BindView(R.id.llAddAdress)
    LinearLayout llAddAdress;
    @BindView(R.id.liOption)
    ListItemWidget liOption;
    @BindView(R.id.liPayType)
    ListItemWidget liPayType;
    @BindView(R.id.liOrderComment)
    ListItemWidget liOrderComment;
    @BindView(R.id.btnChooseAuto)
    ImageButton btnChooseAuto;
    @BindView(R.id.btnCreateOrder)
    android.support.v7.widget.AppCompatButton btnCreateOrder;
    @BindView(R.id.llCost)
    LinearLayout llCost;
    @BindView(R.id.llAfterAddresParent)
    LinearLayout llAfterAddresParent;
    @BindView(R.id.tvCostVal)
    TextView tvCostVal;
    @BindView(R.id.tvCostCaption)
    TextView tvCostCaption;
    @BindView(R.id.llBottomPanel)
    LinearLayout llBottomPanel;
    @BindView(R.id.liFeatures)
    ListItemWidget liFeatures;
    @BindView(R.id.liTime)
    ListItemWidget liTime;
    @BindView(R.id.tvNearestAutoCount)
    TextView tvNearestAutoCount;
    @BindView(R.id.rlChooseAuto)
    RelativeLayout rlChooseAuto;
    /**
     * Height of llBottomPanel taken on the first layout and on later passes where the cost row is
     * visible. It is reused for the spacer when the cost row is hidden, so the spacer does not
     * shrink with the panel.
     */
    int bottomPanelHeight;
    /**
     * Request code of an estimate task started from the bonus dialog. While it is non-null,
     * validateAndCreateOrder skips the bonus dialog.
     */
    private Integer pendingRequestCode;
    /**
     * At most one of these two bars is built in onCreateView, and the coupon bar takes priority.
     */
    private BonusBarController bonusBar;
    private CouponBarController couponBar;

    private AddressProvider addressProvider;
    /**
     * Bundle key under which selectedIdent is saved and restored.
     */
    private final String searchIdentKey = "search_ident";
    /**
     * Ident of the address row last tapped, set by addressClickListener. applySelectedAddress
     * writes the picked address to this row.
     */
    private String selectedIdent;
    /**
     * Config snapshot taken once in onCreateView. Its flags decide which bar exists, whether
     * choose-auto and extra addresses show, and which payment path validateAndCreateOrder takes.
     */
    private ParamRespConfig currentConfig;
    boolean heightSyncPending = true;

    /**
     * Records which create button was pressed. createOrder reads it to decide between the
     * auto-search screen and creating the order on the server directly.
     */
    private boolean chooseAutoRequested;

    private ErrorLogger logger2 = ErrorLogger.getInstance();
    /**
     * A no-argument Handler is bound to the Looper of the thread that constructs the fragment.
     * Here it carries only the 6-second polling loop.
     */
    private Handler handler = new Handler();

    /**
     * Factory that attaches an empty arguments bundle.
     */
    public static frmMain newInstance(){
        Bundle b = new Bundle();
        frmMain f = new frmMain();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frmmain, container, false);
        // Binding must happen before any @BindView field below is touched.
        ButterKnife.bind(this, rootView);

        // Provider holding the address chosen on the from/to pick screens. applySelectedAddress
        // and onBackPressed2 consume or clear it.
        addressProvider = getService().getSettings().getAddressProvider();
        // Any second-line text on the pay-type row is drawn in the error color.
        liPayType.setSecondLineTextColor(getResources().getColor(R.color.theme_text_color_error));
        currentConfig = getService().getSettings().getCurrentConfig();

        // The coupon flag is checked first, so a config with both coupons and bonuses enabled gets
        // only the coupon bar. updateDisplayState refreshes bars with the same if/else order, so
        // it only refreshes the bar that was built.
        if (currentConfig.isCouponEnabled()) {
            couponBar = new CouponBarController(getActivity(),inflater, container);
        } else if (currentConfig.isBonusEnabled()) {
            bonusBar = new BonusBarController(getActivity(),inflater, container);
        }

        if (!currentConfig.isChooseAutoEnabled()) {
            rlChooseAuto.setVisibility(View.GONE);
        }
        // enableTransitionType and the CHANGING type need API 16. With no delay on
        // CHANGE_DISAPPEARING, the remaining address rows close the gap at once when a row is
        // removed, instead of waiting for the removal animation.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            llAddreses.getLayoutTransition().setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            liPayType.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            llAfterAddresParent.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        // Fills the address rows and the nearest-auto count before the first layout.
        updateAddresses();
        updateNearestAutoCount();
        // While this flag is true, onResume skips updateDisplayState. The posted block clears it
        // once the first real panel height is known.
        if (heightSyncPending)
        {
            llBottomPanel.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = llContainerBottom.getLayoutParams();
                    // Copies the measured panel height into the spacer and stores it in
                    // bottomPanelHeight, for later passes where the cost row is hidden.
                    layoutParams.height = llBottomPanel.getHeight();
                    bottomPanelHeight = llBottomPanel.getHeight();
                    llContainerBottom.setLayoutParams(layoutParams);
                    heightSyncPending = false;
                    //приходится делать простановку высоты ещё раз, т.к. предыдущий код случается после первого вызова updateDisplayState
                    updateDisplayState();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewStateRestored under the same key, so a pick that is still in progress still knows
        // which row it targets.
        outState.putString(searchIdentKey, selectedIdent);
    }

    /**
     * Shows the nearest-auto count only when a check response exists, choose-auto is enabled, the
     * order is not a pre-order (getIspredvar false) and the list is present. For example, a list
     * of 3 autos gives "3"; any missing condition gives "0".
     */
    private void updateNearestAutoCount() {
        ParamRespCheckOrder checkOrder = getService().getOrderState().composing.getData().getRespCheckOrder();
        if (checkOrder != null && currentConfig.isChooseAutoEnabled() && !checkOrder.getIspredvar() && checkOrder.getNearestAutos() != null) {
            tvNearestAutoCount.setText(String.valueOf(checkOrder.getNearestAutos().size()));
        } else {
            tvNearestAutoCount.setText("0");
        }
    }

    @Override
    public void onViewStateRestored(Bundle state) {
        super.onViewStateRestored(state);
        // A null state means a fresh creation, so selectedIdent keeps its current value.
        if (state != null) {
            selectedIdent = state.getString(searchIdentKey);
        }
    }

    @Override
    public View getHeaderView() {
        // When isAdded() is true, the coupon bar is preferred. With neither bar, there is no
        // header.
        if (isAdded()) {
            if (couponBar != null) {
                return couponBar.bar;
            } else if (bonusBar != null) {
                return bonusBar.bar;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen leaves the foreground. The polling loop is not
        // cancelled here; its pending runnable checks isResumed itself.
        hideKeyboard(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every onResume, so a choose-auto press from an earlier attempt cannot send a
        // later order to the search screen.
        chooseAutoRequested = false;
        // The picked address is applied before updateDisplayState, so the redraw already shows it.
        applySelectedAddress();
        if (!heightSyncPending)
            updateDisplayState();
        // A config refresh task is started in the background on every resume.
        runInBackground( new ConfigChangedTask());
        // Starts or restarts the 6-second order-parameter polling.
        checkOrderPeriodically();
    }

    @Override
    public boolean onBackPressed2() {
        // Dropped on back, so an address picked earlier is not applied on the next onResume.
        addressProvider.clearSelection();
        return super.onBackPressed2();
    }

    /**
     * Handler named in the EventBus main-thread style. Any change to the composing order redraws
     * the whole screen.
     */
    public void onEventMainThread(ComposingOrderData.ComposingOrderChangedEvent event) {
        updateDisplayState();
    }

    /**
     * A config change also triggers a full redraw. The currentConfig snapshot itself is not
     * re-read here.
     */
    public void onEventMainThread(Settings.CurrentConfigChangedEvent event) {
        updateDisplayState();

    }

    private void checkOrderPeriodically()
    {
        // logger2.init runs even when the method returns early below.
        logger2.init();
            if (!this.isResumed())
                return;
            // Drops any pending poll first, so repeated calls keep a single 6-second loop instead
            // of stacking them. The loop stops as soon as isResumed() is false.
            handler.removeCallbacksAndMessages(null);
                // Starts an asynchronous re-check of the order parameters. The method does not
                // wait for its result.
                OrderController.getInstance().getOrderState().composing.getData().checkOrderParamsAsyncWithoutNullable();
            // The poll reschedules itself after 6000 ms. The runnable checks isResumed again
            // because the fragment may have paused in the meantime; after a pause the last pending
            // runnable fires once and does nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        checkOrderPeriodically();
                    }
                }
            }, 6000L);
    }


    @OnClick(R.id.liTime)
    public void showTimeForm() {
        // Builds a two-item popup. The first item clears the end time, matching the time_now
        // label. The second hands control to timePickerListener, which chains the date and time
        // dialogs.
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(getActivity());
        menu.add(getString(R.string.time_now)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ComposingOrderData data = getService().getOrderState().composing.getData();
                data.setEndTime(null);
                return true;
            }
        });

        menu.add(getString(R.string.time_specify_at)).setOnMenuItemClickListener(timePickerListener);
        android.support.v7.view.menu.MenuPopupHelper popup = new android.support.v7.view.menu.MenuPopupHelper(getActivity(), menu, liTime);
        // The popup is anchored to the time row and right-aligned.
        popup.setGravity(Gravity.RIGHT);
        popup.show();

    }

    /**
     * A single selector instance serves the menu click, the date dialog and the time dialog in
     * turn.
     */
    DateTimeSelector timePickerListener = new DateTimeSelector();


    @OnClick(R.id.liOption)
    public void showOptinForm() {
        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        // The options screen needs the estimate, the check response and its cost list. If any is
        // missing, a generic error is shown instead.
        if (orderData.getEstimCostInfo() == null || orderData.getRespCheckOrder() == null ||
                orderData.getRespCheckOrder().getEstimCostList() == null) {
            SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
            return;
        }

        OptionsFragment fragment = new OptionsFragment();
        replaceFragmentAnimated(fragment);
    }


    @OnClick(R.id.liFeatures)
    public void showFeaturesForm() {
        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        // The features screen needs only the estimate. While it is missing, the "calculating"
        // message is shown, since an estimate may still be on its way.
        if (orderData.getEstimCostInfo() == null) {
            SnackbarHelper.logAndShowSnackbar(getView(), getString(R.string.frmmain_calculating));
            return;
        }

        FeaturesFragment fragment = new FeaturesFragment();
        replaceFragmentAnimated(fragment);
    }


    @OnClick(R.id.liPayType)
    public void showPayTypePopup() {
        // Opens the payment choice screen, the same one the coupon dialog's negative button opens.
        replaceFragmentAnimated(frmChoosePayment.newInstance(true));
    }



    @OnClick(R.id.liOrderComment)
    public void showFrmComment() {
        replaceFragmentAnimated(new frmOrderComment());
    }

    @OnClick(R.id.btnCreateOrder)
    public void btnCreateOrderClick() {
        // With the flag cleared, createOrder always goes straight to creating the order on the
        // server.
        chooseAutoRequested = false;
        validateAndCreateOrder();
    }



    @OnClick(R.id.btnChooseAuto)
    public void btnChooseAutoClick() {
        // With the flag set, createOrder opens the auto-search screen if the config and check
        // response allow it.
        chooseAutoRequested = true;
        validateAndCreateOrder();
    }

    /**
     * Runs checks in a fixed order: network, cost estimate, contract block, from-address,
     * shrinking empty gaps, required to-address, then the coupon or bonus dialog, and finally
     * createOrder. Each failing check shows a message and stops.
     */
    private void validateAndCreateOrder()
    {
        ComposingOrderData orderData = getService().getOrderState().composing.getData();

        if (getService().isNetworkUnavailable()) {
            SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
            return;
        }

        // With no estimate yet, the estimate task is started and the method returns. On success,
        // onTaskDone calls this method again, so the same button press finishes after the estimate
        // arrives.
        if (orderData.getEstimCostInfo() == null) {
            runWithProgress(new EstimateCostTask());
            return;
        }

        // When the order uses contract payment and the check response blocks it, the server's
        // comment is shown and creation stops.
        if (orderData.getRespCheckOrder() != null && orderData.getWithdogovor())
        {
            if (orderData.getRespCheckOrder().getPredlagdogovorblock())
            {
                SnackbarHelper.logAndShowSnackbar(getView(), getString(R.string.frmmain_cantdogovor,
                        orderData.getRespCheckOrder().getPredlagdogovorcomment()));
                return;
            }
        }

        // Compared by identity with Address.EMPTY. On failure, the order data is flagged and the
        // screen is redrawn so the row state reflects it.
        if (orderData.getAddressFrom() == Address.EMPTY) {
            SnackbarHelper.showSnackbar(getView(), getString(R.string.frmmain_needspecifyfrom));
            orderData.setAddressFromCheckFailed(true);
            updateDisplayState();
            return;
        }

        // Убираем пустые адреса в перемежку
        orderData.shrinkAddressMap();

        //Если адрес назначения обязателен
        if (orderData.getEstimCostInfo().isRequiredAddressTo()) {
            // A true result stops creation with the "specify destination" message. It runs only
            // when the estimate marks the destination as required.
            if (orderData.checkAddressToAndSetCheckFailed()) {
                SnackbarHelper.showSnackbar(getView(), getString(R.string.frmmain_needspecifyto));
                updateDisplayState();
                return;
            }
        }

        if (currentConfig.isCouponEnabled()) {
            // Invalid coupons are cleared before the dialog decision below, which reads
            // getCouponId.
            PaymentListItems.clearInvalidCoupon();

            //Если бонусная оплата недоступна или купон уже надет - то ничего не покажем и будем считать, что купон надет
            if (getService().getSettings().getCurrentConfig().getCouponList().size() > 0 && orderData.getCouponId() == null &&
                    getService().getSettings().getUserInfo().getLastPaymentVariant() != 2 &&
                    orderData.getEstimCostInfo().getBonusInfo() != null &&
                    orderData.getEstimCostInfo().getBonusInfo().getBonusPayEnabled()) {
                String bonusInfo;
                if (orderData.getEstimCostInfo() != null && orderData.getEstimCostInfo().getBonusInfo() != null) {
                    bonusInfo = orderData.getEstimCostInfo().getBonusInfo().getBonusPayInfo();
                } else {
                    bonusInfo = getResources().getString(R.string.app_error_common);
                }

                // "Continue" creates the order as it is. "Select coupon" opens the payment screen
                // so a coupon can be chosen, and the order is not created from this dialog.
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getResources().getString(R.string.coupon_use_dialog_title))
                        .setMessage(bonusInfo).setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createOrder();
                    }
                })
                        .setNegativeButton(R.string.coupon_select, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                replaceFragmentAnimated(frmChoosePayment.newInstance(true));
                            }
                        })
                        .show();
            } else {
                createOrder();
            }
        }else {
            // In bonus mode, the dialog's button re-estimates if the estimate was dropped while
            // the dialog was open. The re-estimate returns through onTaskDone into this method;
            // otherwise the order is created directly.
            if (BonusDialogs.isBonusAvailable() && pendingRequestCode == null) {
                BonusDialogs.showBonusDialog(getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getService().getOrderState().composing.getData().getEstimCostInfo() == null) {
                            pendingRequestCode = runWithProgress(new EstimateCostTask());
                        } else {
                            createOrder();
                        }
                    }
                });
            } else {
                createOrder();
            }
            // This reset runs right after the branch above, before any dialog button is tapped.
            pendingRequestCode = null;
        }
    }

    private void createOrder() {
        logger2.init();
        logger2.info("frmMain tryCreateOrder");
        ParamRespCheckOrder checkOrder = getService().getOrderState().composing.getData().getRespCheckOrder();
        // The search screen opens only when all four conditions hold: a check response exists,
        // choose-auto is enabled, the order is not a pre-order, and the choose-auto button was
        // pressed. Otherwise the order is created on the server with progress, and its result is
        // handled in onTaskDone.
        if (checkOrder != null && currentConfig.isChooseAutoEnabled() && !checkOrder.getIspredvar() && chooseAutoRequested) {
            logger2.info("frmMain there are nearest autos");
            replaceFragmentAnimated(new SearchingForAutoFragment());
        } else {
            logger2.init();
            logger2.info("frmMain tryCreateOrderOnServer");
            ComposingOrderData orderData = getService().getOrderState().composing.getData();
            orderData.setToAutoId(null);//order to all
            runWithProgress(new CreateOrderRefreshTask(orderData));
        }
    }

    @OnClick(R.id.llAddAdress)
    public void addAddress() {
        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        // A null result leaves the rows untouched. Otherwise the new address is the last map
        // entry, so its ident is the one at the new map size.
        AddressForMainForm added = orderData.addAddress();
        if (added != null) {
            // Cost is read only when a check response exists, matching updateAddresses. It decides
            // whether the new row is marked as required.
            EstimCostInfo cost = null;
            if (orderData.getRespCheckOrder() != null) {
                cost = orderData.getEstimCostInfo();
            }
            String ident = orderData.getNthIdent(orderData.getAddressMap().size());
            boolean manyAddressesEnabled = OrderController.getInstance().getSettings().getCurrentConfig()
                    .isManyAddresesEnabled();
            AddressItemView adrItemView = AddressItemView.create(getActivity(), added, ident, addressClickListener, removeAddressListener,
                    cost != null && cost.isRequiredAddressTo(),manyAddressesEnabled);
            // Inserts after the existing address rows. For example, a map that grew from 2 to 3
            // entries places the new row at index 2.
            llAddreses.addView(adrItemView, orderData.getAddressMap().size()-1);

            updateDisplayState();
        }
    }

    /**
     * Matches rows to map entries by position. For i from 1 up to the larger of the child count
     * and the map size, an existing child is rebound and a missing one is created. For example,
     * with 2 rows and 3 addresses, rows 1 and 2 are rebound and row 3 is added at index 2. Rows
     * past the end of the map are left as they are.
     */
    protected void updateAddresses() {
        logger2.info("call updateAddreses");

        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        EstimCostInfo cost = null;
        if (orderData.getRespCheckOrder() != null) {
            cost = orderData.getEstimCostInfo();
        }
        // The multi-address mode passed to rows also requires the add row to be visible. Once the
        // address limit hides the add row, rows are bound with false.
        boolean manyAddressesEnabled = (OrderController.getInstance().getSettings().getCurrentConfig().isManyAddresesEnabled() &&
                llAddAdress.getVisibility() == View.VISIBLE);

        Map<String, AddressForMainForm> map = orderData.getAddressMap();
        int childCount = llAddreses.getChildCount();
        for (int i = 1; i <= childCount || i <= map.size(); i++)
        {
            String ident = orderData.getNthIdent(i);
            AddressItemView adrItemView = (AddressItemView) llAddreses.getChildAt(i - 1);
            AddressForMainForm address = orderData.getAddressByIdent(ident);

            if (address != null && adrItemView != null) {
                adrItemView.bind(address, ident, addressClickListener, removeAddressListener,
                        cost!=null && cost.isRequiredAddressTo(),manyAddressesEnabled);
            } else if (address != null && adrItemView == null) {
                adrItemView = AddressItemView.create(getActivity(), address, ident, addressClickListener, removeAddressListener,
                        cost != null && cost.isRequiredAddressTo(),manyAddressesEnabled);
                llAddreses.addView(adrItemView, i - 1);
            }
        }

        logger2.info("end updateAddreses");
    }


    protected void updateDisplayState() {
        logger2.info("call onUpdateDisplayState (this.isStarted()=" + isStarted() + ")");
        // Skipped until the fragment is started. Events and posted passes that arrive earlier draw
        // nothing.
        if (!isStarted()) return;

        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        EstimCostInfo cost = null;
        ParamRespCheckOrder checkOrder = orderData.getRespCheckOrder();

        if (checkOrder != null) {
            cost = orderData.getEstimCostInfo();
        }
        // The length of the adr_title_idents string caps the number of addresses. With a
        // 5-character string, the add row hides once the map holds 5 entries.
        if (currentConfig.isManyAddresesEnabled() && orderData.getAddressMap().size() < getString(R.string.adr_title_idents).length())
            llAddAdress.setVisibility(View.VISIBLE);
        else
            llAddAdress.setVisibility(View.GONE);
        // Must come after the visibility change above, because updateAddresses reads llAddAdress
        // visibility.
        updateAddresses();

        // A pre-order shows its formatted end time; otherwise the "no pre-order" label is shown.
        if (orderData.isPredvar()) {
            liTime.setFirstLine(formatters.dateTimeFormat.format(orderData.getEndTime()));
        } else {
            liTime.setFirstLine(getString(R.string.main_nopredvar));
        }

        if (cost != null) {
            liOption.setFirstLine(cost.getOptionname());
            String caption = null;

            // The bonus accrual text becomes the caption only when it is present and non-empty.
            // Otherwise the second line is cleared with null.
            if (cost != null && cost.getBonusInfo() != null
                    && cost.getBonusInfo().getBonusAccInfo() != null
                    && !cost.getBonusInfo().getBonusAccInfo().equals(""))
                caption = cost.getBonusInfo().getBonusAccInfo();

            liOption.setSecondLine(caption);

            //инициализация для рисования вариантов (продолжительность и т.п.)
            orderData.syncFeaturesSavedValues(FeatureInfo.createCopy(cost.getFeatureInfoList()));

            //показываем особенности только, если они доступны
            if (cost.getFeatureInfoList() != null && cost.getFeatureInfoList().size() > 0) {
                liFeatures.setVisibility(View.VISIBLE);
                liFeatures.setSecondLine(orderData.getChoosedOptionsAsText());
            } else {
                liFeatures.setVisibility(View.GONE);
            }
        } else {
            liOption.setFirstLine(getString(R.string.frmmain_calculating));
            liOption.setSecondLine(null);

            liFeatures.setVisibility(View.GONE);
        }

        // The cost row is hidden while the estimate list is updating, when there is no estimate,
        // or when the cost is 0. The caption and format differ for a fixed cost and an estimated
        // one.
        if (!orderData.isEstimCostListUpdateInProggress() && cost != null) {
            if(cost.getCost()!=0) {
                Formats formatters = getService().getSettings().getFormatters();

                if (cost.isFixedCost()) {
                    tvCostCaption.setText(R.string.cost_exact_caption);
                    tvCostVal.setText(getString(R.string.cost_exact,
                            formatters.converter.format(cost.getCost())));
                } else {
                    tvCostCaption.setText(R.string.cost_estimate_caption);
                    tvCostVal.setText(getString(R.string.cost_estimate,
                            formatters.converter.format(cost.getCost())));
                }
                llCost.setVisibility(View.VISIBLE);
            } else {
                llCost.setVisibility(View.GONE);
            }
        } else {
            llCost.setVisibility(View.GONE);
        }

        // Uses the same flag order as onCreateView, so the bar refreshed here is the one that was
        // built.
        if (currentConfig.isCouponEnabled()) {
            couponBar.refresh();
        } else if (currentConfig.isBonusEnabled()) {
            bonusBar.refresh();
        }

        updatePaymentType();

        // A non-empty comment is shown in the primary color; an empty one shows the placeholder
        // caption in the secondary color.
        if (!TextUtils.isEmpty(orderData.getComment())) {
            liOrderComment.setFirstLine(orderData.getComment());
            liOrderComment.setFirstLineTextColor(getResources().getColor(R.color.theme_text_primary));
        } else {
            liOrderComment.setFirstLine(getString(R.string.frmmain_commentcaption));
            liOrderComment.setFirstLineTextColor(getResources().getColor(R.color.theme_text_secondary));
        }

        logger2.info("end onUpdateDisplayState");


        updateNearestAutoCount();

        // Runs after the layout pass so heights are measured. With the cost row visible, the panel
        // is measured and stored; with it hidden, the stored height is reused. For example, a
        // panel of 200 px with cost and 150 px without keeps the spacer at 200.
        llBottomPanel.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = llContainerBottom.getLayoutParams();
                if (llCost.getVisibility() == View.VISIBLE) {
                    layoutParams.height = llBottomPanel.getHeight();
                    bottomPanelHeight = llBottomPanel.getHeight();
                } else {
                    layoutParams.height = bottomPanelHeight;

                }
                llContainerBottom.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Normalizes the payment variant first, then clears the second line so a stale warning does
     * not remain. Variant 2 with a contract id binds the contract item, variant 3 binds the card,
     * and any other case binds cash. The matching coupon, if any, is passed to the card and cash
     * rows.
     */
    private void updatePaymentType()
    {
        PaymentListItems.normalizePaymentVariant();
        liPayType.setVisibility(View.VISIBLE);
        liPayType.setSecondLine(null);

        ComposingOrderData orderData = getService().getOrderState().composing.getData();
        UserInfo userInfo = getService().getSettings().getUserInfo();

        List<CouponInfo> couponInfoList = getService().getSettings().getCurrentConfig().getCouponList();
        CouponInfo ci = null;
        // Scans every coupon and keeps the last one whose idx equals the order's coupon id. With
        // no match, ci stays null.
        if (orderData.getCouponId() != null && couponInfoList.size() > 0)
            for (CouponInfo cp: couponInfoList)
                if (orderData.getCouponId()!= null && cp.getIdx() != null && orderData.getCouponId().equals(cp.getIdx()))
                    ci = cp;

        if (userInfo.getLastPaymentVariant() == 2 &&
                orderData.getRespCheckOrder() != null &&
                orderData.getRespCheckOrder().getPredlagdogovorid() != null)
        {
            PaymentListItems.bindOrderItem(liPayType, orderData.getRespCheckOrder());
        }
        else if (userInfo.getLastPaymentVariant() == 3)
        {
            // The user's last card is copied in only when the order has no card yet, so a card
            // chosen for this order is kept.
            if (orderData.getCard() == null)
                orderData.setCard(userInfo.getLastCardUsed());

            PaymentListItems.bindCardItem(liPayType, orderData.getCard(), ci);
        }
        else
        {
            PaymentListItems.bindCashItem(liPayType, ci);
        }
    }

    /**
     * For a create-order task, the first server error message is shown in a dialog, and a missing
     * response or check shows the generic error. For an estimate task, success re-runs
     * validateAndCreateOrder. super.onTaskDone is called for every task.
     */
    @Override
    public void onTaskDone(int requestCode, Runnable task) {
        if (task instanceof CreateOrderRefreshTask) {
            CreateOrderRefreshTask createOrderTask = (CreateOrderRefreshTask) task;
            ParamRespCreateOrder response = createOrderTask.result;

            if (response != null && response.getRespCheckOrder() != null &&
                    !response.getRespCheckOrder().getResponseErrorInfoList().isEmpty()) {
                AlertDialogs.showError(getActivity(), response.getRespCheckOrder().getResponseErrorInfoList().get(0).getMessage());
            }

            if (response == null || response.getRespCheckOrder() == null) {
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
            }
        }

        if (task instanceof EstimateCostTask) {
            EstimateCostTask estimTask = (EstimateCostTask) task;
            if (estimTask.failed) {
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.app_error_common);
            } else {
                // This call is what completes the button press that triggered the estimate.
                validateAndCreateOrder();
            }
        }

        super.onTaskDone(requestCode, task);
    }

    /**
     * Acts only when the provider holds an address. Empty addresses are applied but kept out of
     * the history.
     */
    private void applySelectedAddress() {
        ComposingOrderData order = getService().getOrderState().composing.getData();
        if (addressProvider.getAddress() != null) {
            // Ident 1 is stored through setAddressFrom and the rest by ident. The selection is
            // cleared afterwards, so the next onResume does not apply it again.
            if (selectedIdent.equals(order.getNthIdent(1))) {
                order.setAddressFrom(addressProvider.getAddress());
            } else {
                order.setAddressByIdent(addressProvider.getAddress(), selectedIdent);
            }
            if (!addressProvider.getAddress().equals(Address.EMPTY)) {
                HistoryManager.getInstance().updateHistory(new AddressEntry(addressProvider.getAddress()));
            }
            addressProvider.clearSelection();
        }
    }



    /**
     * The row's tag holds its ident. The first ident opens the from-address picker; other idents
     * open the to-address picker for that ident. The ident is stored first so applySelectedAddress
     * knows which row to fill on return.
     */
    public View.OnClickListener addressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String ident = (String) v.getTag();
            ComposingOrderData orderState = OrderController.getInstance().getOrderState().composing.getData();
            AddressForMainForm address = orderState.getAddressByIdent(ident);
            if (address != null) {
                logger2.init();
                logger2.info("ar - " + address);
                selectedIdent = ident;
                if (ident.equals(orderState.getNthIdent(1))) {
                    replaceFragmentAnimated(frmFromPre.newInstance("frmMain"));
                } else {
                    replaceFragmentAnimated(frmToPre.newInstance(ident));
                }
            }
        }
    };

    /**
     * The button's tag holds its row view. The address is deleted first, and then the row is
     * removed from the layout.
     */
    public View.OnClickListener removeAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AddressItemView adrItemView = (AddressItemView) v.getTag();
            String ident = adrItemView.getIdent();
            ComposingOrderData orderData = OrderController.getInstance().getOrderState().composing.getData();
            orderData.deleteAddress(ident);

            // When the second address is removed and one address remains, an empty row is added
            // back through addAddress, so the form keeps a destination row.
            if (ident.equals(new AddressMapHelper().getNthIdent(2)) && orderData.getAddressList().size()==1) {
                llAddreses.removeView(adrItemView);
                addAddress();
            } else {
                llAddreses.removeView(adrItemView);
            }

            // A full redraw re-syncs the add row's visibility and the remaining row bindings.
            updateDisplayState();
        }
    };


    /**
     * Chains three steps: the menu item opens the date dialog, and the chosen date opens the time
     * dialog. The date is carried in the time dialog's arguments under the x_year, x_month and
     * x_day keys, because onTimeSet receives only the hour and minute.
     */
    class DateTimeSelector implements MenuItem.OnMenuItemClickListener,
            CalendarDatePickerDialogFragment.OnDateSetListener, RadialTimePickerDialogFragment.OnTimeSetListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Preselects the existing end time's date, or today if there is none.
            Calendar startDate = Calendar.getInstance();
            ComposingOrderData orderData = getService().getOrderState().composing.getData();
            if (orderData.getEndTime() != null) {
                startDate.setTime(orderData.getEndTime());
            }
            // selectable range: from now up to two weeks ahead
            final Calendar future = Calendar.getInstance();
            long nowMillis = future.getTimeInMillis();
            // The selectable dates run from now to 14 days ahead.
            future.add(Calendar.DATE, 14);
            CalendarDatePickerDialogFragment mCalendarDatePickerDialogFragment = new CalendarDatePickerDialogFragment();
            mCalendarDatePickerDialogFragment.setThemeCustom(R.style.bpDialogs);
            mCalendarDatePickerDialogFragment.setOnDateSetListener(this);
            mCalendarDatePickerDialogFragment.setDateRange(new MonthAdapter.CalendarDay(nowMillis),new MonthAdapter.CalendarDay(future.getTimeInMillis()));
            mCalendarDatePickerDialogFragment.setPreselectedDate(startDate.get(Calendar.YEAR),startDate.get(Calendar.MONTH),startDate.get(Calendar.DATE));
            mCalendarDatePickerDialogFragment.show(getFragmentManager(),FRAG_TAG_DATE_PICKER);
            return true;
        }

        private final static String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
        private final static String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";

        @Override
        public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
            // Starts the time dialog at the existing end time, or else at the next whole hour. For
            // example, 14:37 plus 1 hour gives 15:37, and setting the minute to 0 gives 15:00.
            Calendar startTime = Calendar.getInstance();
            ComposingOrderData orderData = getService().getOrderState().composing.getData();
            if (orderData.getEndTime() != null) {
                startTime.setTime(orderData.getEndTime());
            }else
            {
                startTime.add(Calendar.HOUR,1);
                startTime.set(Calendar.MINUTE,0);
            }

            RadialTimePickerDialogFragment mRadialTimePickerDialogFragment = new RadialTimePickerDialogFragment();
            mRadialTimePickerDialogFragment.setThemeCustom(R.style.bpDialogs);

            mRadialTimePickerDialogFragment.setOnTimeSetListener(this);
            mRadialTimePickerDialogFragment.setStartTime(startTime.get(Calendar.HOUR_OF_DAY),startTime.get(Calendar.MINUTE));
            // Passes the chosen date through to onTimeSet.
            Bundle args = new Bundle();

            args.putInt("x_year",year);
            args.putInt("x_month",monthOfYear);
            args.putInt("x_day",dayOfMonth);


            mRadialTimePickerDialogFragment.setArguments(args);
            mRadialTimePickerDialogFragment.show(getFragmentManager(),FRAG_TAG_TIME_PICKER);
        }

        @Override
        public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
            Calendar now = Calendar.getInstance();
            Date nowDate = now.getTime();
            Calendar selectedDate = Calendar.getInstance();

            Bundle args = dialog.getArguments();

            int year = args.getInt("x_year");
            int month = args.getInt("x_month");
            int day = args.getInt("x_day");

            // Seconds and milliseconds keep their values from the current moment; only the date,
            // hour and minute are replaced.
            selectedDate.set(year,month,day,hourOfDay,minute);

            Date endTime = selectedDate.getTime();
            // For example, with now at 10:00 today, a pick of 09:30 today is in the past, so it
            // only shows a warning and the end time is not changed.
            if (nowDate.after(endTime))
            {
                SnackbarHelper.showSnackbarRes(getView(), R.string.frmtime_warning_dateinpast);
            }else {

                // Times at or beyond 15 days from now are rejected. The date dialog already stops
                // at 14 days, so this catches only the edge of that range.
                Calendar must = Calendar.getInstance();
                must.add(Calendar.DAY_OF_MONTH,15);
                if (!must.getTime().after(endTime))
                {
                    SnackbarHelper.showSnackbarRes(getView(), R.string.frmtime_warning_datetoofar);
                }
                else {
                    ComposingOrderData orderData = getService().getOrderState().composing.getData();
                    // The only path from these dialogs that stores an end time.
                    orderData.setEndTime(endTime);
                }
            }

        }
    }


}
