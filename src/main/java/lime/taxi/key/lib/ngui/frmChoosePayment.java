/*
 * Builds the payment-method screen for the order being composed and writes the user's choice back
 * into the order and the saved user info. Two lists are drawn into the layout: payment rows (cash,
 * an optional contract, the saved cards and an add-card link) and coupon rows. Each list is
 * cleared and redrawn whenever state changes, so the checkmarks always come from the current order
 * and user info. Taps change the payment type or coupon and start a cost estimate when none exists
 * yet. Background task results arrive in onTaskDone, which redraws lists, reports errors, drops a
 * rejected coupon, or closes the screen.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.comm.payment.PaymentTypeCash;
import lime.taxi.key.lib.comm.payment.PaymentTypeContract;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.key.lib.ngui.helper.SnackbarHelper;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.ComposingOrderState;
import lime.taxi.key.lib.service.task.CardListTask;
import lime.taxi.key.lib.service.task.ConfigChangedTask;
import lime.taxi.key.lib.service.task.EstimateCostTask;
import lime.taxi.key.lib.service.task.RemoveCardTask;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ResponseErrorInfo;

// Экран выбора способа оплаты

public class frmChoosePayment extends BaseFragment {
    @BindView(R.id.llPaymentVariant) LinearLayout llPaymentVariant;
    @BindView(R.id.llCoupons) LinearLayout llCoupons;
    @BindView(R.id.tvCoupon) TextView tvCoupon;

    private ComposingOrderData composingOrder;
    private UserInfo userInfo;

    private ParamRespConfig paramConfig;

    /**
     * Request code for the coupon error screen; onActivityResult only reacts to results that carry
     * this code.
     */
    final private int couponRequestCode = 1;
    /**
     * Reused list that refreshCoupons clears and refills on every redraw.
     */
    private List<CouponInfo> coupons = new ArrayList<>();

    /**
     * When true, a successful cost estimate pops this screen off the back stack.
     */
    private boolean closeWhenChosen;

    /**
     * Stores the flag in the fragment arguments rather than in a field, so it is still there when
     * the system recreates the fragment; onCreateView reads it back under the same key.
     */
    public static frmChoosePayment newInstance(boolean closeWhenChosen){
        frmChoosePayment fragment = new frmChoosePayment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_close_when_choose", closeWhenChosen);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.frmchoosepayment, container, false);

        ButterKnife.bind(this, fragmentView);

        Bundle bundle = getArguments();
        if(bundle.containsKey("is_close_when_choose"))
            this.closeWhenChosen = bundle.getBoolean("is_close_when_choose", false);

        // The card list is fetched only on first creation; after recreation the rows are drawn
        // from the cards already held in settings, and CardListTask's completion triggers a
        // redraw.
        if(savedInstanceState == null) {
            // Подгрузить список карт
            runInBackground(new CardListTask());
        }

        // Cached once per view; every row builder and click listener reads and changes these same
        // objects, so they must be set before onResume draws the lists.
        composingOrder = getService().getOrderState().composing.getData();
        userInfo = getService().getSettings().getUserInfo();

        // This snapshot, not the live config, decides later in refreshCoupons whether coupons are
        // shown and whether the promo links are added.
        paramConfig = getService().getSettings().getCurrentConfig();
        // Купоны выключены в конфигурации - скрываем их
        if(!paramConfig.isCouponEnabled()) {
            llCoupons.setVisibility(View.GONE);
            tvCoupon.setVisibility(View.GONE);
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are rebuilt on each resume, so changes made on other screens (a new card or
        // an entered promo code) appear here. The config task's failure is handled in onTaskDone,
        // where it redraws coupons.
        refreshPaymentVariants();
        refreshCoupons();
        runInBackground(new ConfigChangedTask());
    }

    @Override
    public String getTitle() {
        return getString(R.string.frmchoosepayment_title);
    }


    /**
     * No code here calls this handler; it runs when a card list change event is delivered, and it
     * redraws the payment rows.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(Settings.CardBindListChangedEvent event){
        // Сообщение об изменении списка карт
        refreshPaymentVariants();
    }

    protected void refreshPaymentVariants(){

        // Rows are rebuilt from scratch, so this is safe to call repeatedly; the order added is
        // cash, contract, cards, add-card link.
        llPaymentVariant.removeAllViews();

        PaymentListItems.normalizePaymentVariant();

        // Наличные
        llPaymentVariant.addView(createCashWidget());

        // Контракты
        if(composingOrder.getRespCheckOrder() != null && composingOrder.getRespCheckOrder().getPredlagdogovorid() != null) {
            // Shown only when the check-order response offers a contract id; that id becomes the
            // row's tag, which paymentClickListener uses to recognise the contract row.
            llPaymentVariant.addView(createContractWidget());
        }

        // Связанные карты
        List<CardBindInfo> listCardBinds = getService().getSettings().getListCardBinds();
        // Sorts the list returned by settings in place, by formatted card number, so cards keep a
        // stable order across redraws.
        Collections.sort(listCardBinds, new Comparator<CardBindInfo>() {
            @Override
            public int compare(CardBindInfo lhs, CardBindInfo rhs) {
                return lhs.formattedPan().compareTo(rhs.formattedPan());
            }
        });

        for(CardBindInfo cardBindInfo : listCardBinds)
            llPaymentVariant.addView(createCardWidget(cardBindInfo));

        ParamRespConfig config = getService().getSettings().getCurrentConfig();
        // The add-card link appears only when the current config carries pay-by-card info.
        if(config.getPayByCardInfo() != null)
            llPaymentVariant.addView(createAddCardWidget());
    }

    private ListItemWidget createCashWidget(){
        ListItemWidget widget = new ListItemWidget(this.getActivity(), null);
        // Variant 0 is treated like 1, so cash is checked when no other variant has been chosen
        // yet. No row is checked outside the composing state.
        if((userInfo.getLastPaymentVariant() == 1 || userInfo.getLastPaymentVariant() == 0) &&
                getService().getOrderState().getCurrentState() instanceof ComposingOrderState) {
            widget.setChevronIcon(getResources().getDrawable(R.drawable.ic_check));
            widget.setIvChevronColorFilter(getResources().getColor(R.color.theme_accent));
        } else
            widget.setChevronIcon(null);
        widget.setFirstLine(getResources().getString(R.string.cash));
        widget.setOnClickListener(paymentClickListener);
        widget.setIcon(getResources().getDrawable(R.drawable.cash));
        return widget;
    }

    private ListItemWidget createContractWidget(){
        ListItemWidget widget = new ListItemWidget(this.getActivity(), null);
        // Checked only for variant 2, the value paymentClickListener stores for a contract tap.
        if(userInfo.getLastPaymentVariant() == 2 &&
                getService().getOrderState().getCurrentState() instanceof ComposingOrderState){
            widget.setChevronIcon(getResources().getDrawable(R.drawable.ic_check));
            widget.setIvChevronColorFilter(getResources().getColor(R.color.theme_accent));
        } else
            widget.setChevronIcon(null);
        widget.setFirstLine(composingOrder.getRespCheckOrder().getPredlagdogovorname());
        widget.setSecondLine(getResources().getString(R.string.pay_under_contract));
        widget.setOnClickListener(paymentClickListener);
        widget.setTag(composingOrder.getRespCheckOrder().getPredlagdogovorid());
        widget.setIcon(getResources().getDrawable(R.drawable.ic_work_grey600_24dp));
        return widget;
    }

    private ListItemWidget createCardWidget(CardBindInfo cardBindInfo){
        ListItemWidget widget = new ListItemWidget(this.getActivity(), null);
        widget.setFirstLine(cardBindInfo.formattedPan());
        widget.setOnLongClickListener(cardLongClickListener);
        widget.setOnClickListener(paymentClickListener);
        // цепляем иконку галочки если это карта которая сейчас выбрана
        if(composingOrder.getCard() != null) {
            // A card is checked only when variant 3 is stored and the last used card has the same
            // binding id as this row. When the order holds no card, the chevron is left as the
            // widget's default.
            if(userInfo.getLastPaymentVariant() == 3 &&
                    userInfo.getLastCardUsed() != null &&
                    userInfo.getLastCardUsed().getBindingId().equals(cardBindInfo.getBindingId()) &&
                    getService().getOrderState().getCurrentState() instanceof ComposingOrderState){
                widget.setChevronIcon(getResources().getDrawable(R.drawable.ic_check));
                widget.setIvChevronColorFilter(getResources().getColor(R.color.theme_accent));
            } else
                widget.setChevronIcon(null);
        }
        widget.setIcon(getResources().getDrawable(R.drawable.credit_card));
        // The CardBindInfo tag tells paymentClickListener this is a card row, and it is the card
        // that cardLongClickListener removes.
        widget.setTag(cardBindInfo);
        return widget;
    }

    private ListItemWidget createAddCardWidget(){
        ListItemWidget widget = createLinkWidget(getResources().getString(R.string.paytypehelper_addcard));
        widget.setOnClickListener(addCardClickListener);
        return widget;
    }

    /**
     * Shared look for text-only action rows: accent-coloured title, no icon, no chevron.
     */
    private ListItemWidget createLinkWidget(String title){
        ListItemWidget widget = new ListItemWidget(this.getActivity(), null);
        widget.setFirstLine(title);
        widget.setChevronIcon(null);
        widget.setIcon(null);
        widget.setFirstLineTextColor(getResources().getColor(R.color.theme_accent));
        return widget;
    }

    private View.OnClickListener addCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RegisterCardFragment.showConfirmDialog(frmChoosePayment.this);
        }
    };

    private View.OnClickListener paymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Settings settings = getService().getSettings();

            // Taps are ignored once the order has left the composing state, which is also when no
            // row shows a checkmark.
            if(!(getService().getOrderState().getCurrentState() instanceof ComposingOrderState))
                return;

            // The row type is chosen by its tag. The cash row has none, the contract row carries
            // the contract id, and card rows carry their CardBindInfo. Exactly one branch matches,
            // and it stores variant 1, 2 or 3.
            if(view.getTag() == null){
                // Cash
                userInfo.setLastPaymentVariant(1);
                // Cash and card payment types carry the order's current bonus flag and coupon id;
                // the contract type carries neither.
                composingOrder.setPaymentType(new PaymentTypeCash(composingOrder.getWithbonus(), composingOrder.getCouponId()));
            }

            if(view.getTag() instanceof Integer){
                // Contract
                userInfo.setLastPaymentVariant(2);
                composingOrder.setPaymentType(new PaymentTypeContract());
            }

            if(view.getTag() instanceof CardBindInfo){
                // Card
                userInfo.setLastPaymentVariant(3);
                composingOrder.setPaymentType(new PaymentTypeCard(composingOrder.getWithbonus(), composingOrder.getCouponId(), (CardBindInfo)view.getTag()));
            }

            // User info is saved before saveCardUsed, which stores whatever card the order now
            // holds and saves again. The redraw then moves the checkmark to the tapped row.
            settings.setAndSaveUserInfo(userInfo);
            saveCardUsed();
            refreshPaymentVariants();

            // An estimate runs only when none is stored yet. Its completion in onTaskDone may
            // close the screen.
            if(composingOrder.getEstimCostInfo() == null)
                // Стоимость ещё не посчитана - запускаем пересчёт
                runWithProgress(new EstimateCostTask());
        }
    };

    private View.OnLongClickListener cardLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            new AlertDialog.Builder(frmChoosePayment.this.getActivity())
                    .setTitle(frmChoosePayment.this.getResources().getString(R.string.question_delete_card))
                    .setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The card to remove is taken from the long-pressed row's tag; the
                            // result is handled in onTaskDone.
                            runWithProgress(new RemoveCardTask((CardBindInfo)view.getTag()));
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    };


    @Override
    public void onTaskDone(int taskId, Runnable task) {
        if(task instanceof RemoveCardTask) {
            RemoveCardTask rm = (RemoveCardTask) task;

            // The order falls back to cash whether or not the removal succeeds, keeping its bonus
            // flag and coupon id.
            if (composingOrder != null)
                composingOrder.setPaymentType(new PaymentTypeCash(composingOrder.getWithbonus(), composingOrder.getCouponId()));

            // A null result counts as failure. Rows are redrawn only on success; on failure the
            // list keeps the card row.
            if (rm.result != null && rm.result.isSuccess()) {
                SnackbarHelper.showSnackbarRes(getView(), R.string.card_delete_success);
                refreshPaymentVariants();
            } else
                SnackbarHelper.logAndShowSnackbarRes(getView(), R.string.card_delete_error);
        }

        if(task instanceof CardListTask){
            refreshPaymentVariants();
        }

        // Пересчитана стоимость
        if(task instanceof EstimateCostTask){
            EstimateCostTask estimateCostTask = (EstimateCostTask) task;

            if(estimateCostTask.failed)
                // Пересчёт не удался
                SnackbarHelper.showSnackbarRes(getView(), R.string.app_error_common);
            else {
                // Если по промокоду ошибка - предложение отмены купона
                if (composingOrder != null &&
                        composingOrder.getRespCheckOrder() != null &&
                        !composingOrder.getRespCheckOrder().getResponseErrorInfoList().isEmpty() &&
                        composingOrder.getCouponId() != null) {

                    boolean isErrorCompanyCoupon = false;
                    for (ResponseErrorInfo errorInfo : composingOrder.getRespCheckOrder().getResponseErrorInfoList()) {
                        // The first error with code "01" or "02" opens the coupon error screen;
                        // later errors are not examined.
                        if ((errorInfo.getCode().equals("01") || errorInfo.getCode().equals("02"))) {
                            Intent couponInfoIntent = new Intent(getContext(), frmErrorChooseCoupon.class);
                            couponInfoIntent.putExtra("title", errorInfo.getTitle() == null ? "" : errorInfo.getTitle());
                            couponInfoIntent.putExtra("message", errorInfo.getMessage().replace("\n", ""));
                            startActivityForResult(couponInfoIntent, couponRequestCode);
                            isErrorCompanyCoupon = true;
                            break;
                        }
                    }

                    // Удаляем куппон из заказа
                    if(isErrorCompanyCoupon){
                        // The rejected coupon is cleared from the order, and the screen stays open
                        // even if closeWhenChosen is set. refreshCoupons below then draws the
                        // no-coupon row as checked.
                        composingOrder.setCouponId(null);
                        getService().getSettings().setAndSaveUserInfo(userInfo);
                    } else {
                        // Если пересчёт прошёл нормально - возвращаемся
                        if (closeWhenChosen)
                            popBackStack();
                    }
                }
                else {
                    // Если пересчёт прошёл нормально - возвращаемся
                    if(closeWhenChosen)
                        popBackStack();
                }

                // Обновить лист купонов
                refreshCoupons();
            }
        }

        // Конфигурация изменена
        if(task instanceof ConfigChangedTask) {
            // Only the failure case is handled here: coupons are redrawn from the config already
            // held.
            if (((ConfigChangedTask) task).failed) {
                // рисуем купоны на основании старой конфигурации
                refreshCoupons();
            }
        }

        // The base class is called last, after this screen has reacted to the task.
        super.onTaskDone(taskId, task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == couponRequestCode){
            // Result 2 from the coupon error screen starts the same add-card flow as tapping the
            // add-card row; result 3 goes back from the whole activity.
            if(resultCode == 2)
                addCardClickListener.onClick(getView());
            if(resultCode == 3)
                getActivity().onBackPressed();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null idx is how this row is told apart everywhere else: it gets the cancel icon, and it is
     * checked when the order has no coupon. Tapping it clears the coupon.
     */
    private CouponInfo createNoCouponItem(){
        CouponInfo couponInfo = new CouponInfo();
        couponInfo.setIdx(null);
        couponInfo.setName(getString(R.string.coupon_not_selected));
        return couponInfo;
    }

    private void refreshCoupons(){
        PaymentListItems.clearInvalidCoupon();
        coupons.clear();
        // The coupons come from the live config, while the enable flag and bonus reference below
        // come from the snapshot taken in onCreateView.
        coupons.addAll(getService().getSettings().getCurrentConfig().getCouponList());

        if(paramConfig.isCouponEnabled()) {
            Collections.sort(coupons, new Comparator<CouponInfo>() {
                @Override
                public int compare(CouponInfo lhs, CouponInfo rhs) {
                    return lhs.compareTo(rhs);
                }
            });

            // The no-coupon row is inserted after sorting so it is always first. It is added only
            // when at least one coupon exists, so an empty list shows no coupon rows.
            if (coupons.size() > 0)
                coupons.add(0, createNoCouponItem());

            llCoupons.removeAllViews();


            for (CouponInfo pc : coupons)
                llCoupons.addView(createCouponWidget(pc));

            // Если бонусы не используются - нет смыла рисовать ссылки ниже
            if (paramConfig.getBonusInfoRef() != null) {
                llCoupons.addView(createPromoCodeWidget());         // промо-код
                llCoupons.addView(createHowToGetCouponWidget());    // как получить купон
            }
        }
    }

    private View.OnClickListener couponClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!(getService().getOrderState().getCurrentState() instanceof ComposingOrderState))
                return;

            // Coupons cannot be chosen while the contract variant (2) is stored; a snackbar
            // explains this instead.
            if(userInfo.getLastPaymentVariant() != 2) {
                // The idx is read from the tapped row's tag before refreshCoupons clears and
                // refills the coupon list, and is set first, so the rows are drawn with it checked.
                Long lastUsedCoupon = ((CouponInfo) view.getTag()).getIdx();
                composingOrder.setCouponId(lastUsedCoupon);
                refreshCoupons();
                if (composingOrder.getEstimCostInfo() == null)
                    runWithProgress(new EstimateCostTask());
            } else {
                SnackbarHelper.showSnackbarRes(getView(), R.string.not_allowed_coupon_with_contract);
            }
        }
    };

    private ListItemWidget createCouponWidget(CouponInfo couponInfo){
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        Formats formatters = OrderController.getInstance().getSettings().getFormatters();

        ListItemWidget widget = new ListItemWidget(this.getActivity(), null);
        // For the no-coupon row this first line is replaced below by the name alone.
        widget.setFirstLine(formatters.converter.format(couponInfo.getNominal()) + ". " + couponInfo.getName());
        widget.setOnClickListener(couponClickListener);

        if(getService().getOrderState().getCurrentState() instanceof ComposingOrderState && (
                (couponInfo.getIdx() == null && composingOrder.getCouponId() == null) || (couponInfo.getIdx() != null && composingOrder.getCouponId() != null &&
                        couponInfo.getIdx().equals(composingOrder.getCouponId())))) {
            widget.setChevronIcon(getResources().getDrawable(R.drawable.ic_check));
            widget.setIvChevronColorFilter(getResources().getColor(R.color.theme_accent));
        }
        else
            widget.setChevronIcon(null);

        if(couponInfo.getIdx() != null) {
            widget.setIcon(getResources().getDrawable(R.drawable.ic_gift));
            if(couponInfo.getDateEnd() != null)
                widget.setSecondLine(getResources().getString(R.string.coupon_best_before, dateFormat.format(couponInfo.getDateEnd())));
        } else {
            widget.setIcon(getResources().getDrawable(R.drawable.ic_cancel));
            widget.setFirstLine(couponInfo.getName());
        }

        // отрисуем красным текстом если купон заканчивается и покажем дней осталось
        try {
            if(couponInfo.getDateEnd() != null) {
                // Formatting and then parsing with a day-only pattern cuts both dates to local
                // midnight, so the difference is a whole number of days.
                Date dateEnd = dateFormat.parse(dateFormat.format(couponInfo.getDateEnd()));
                Date today = dateFormat.parse(dateFormat.format(new Date()));
                // Rounding absorbs clock shifts within a day: a 23-hour gap gives 0.958, which
                // rounds to 1. A coupon ending three days from today gives 3.
                int diff = (int) Math.round((dateEnd.getTime() - today.getTime()) / (1000.0 * 60 * 60 * 24));
                final int daysBeforeExpire = getResources().getInteger(R.integer.days_before_expiry_coupon);
                // When the day count is below the configured threshold, the best-before line set
                // above is replaced by a red line that puts the days left in front of it. A past
                // end date gives a negative count and is shown as well.
                if (diff < daysBeforeExpire) {
                    widget.setSecondLineTextColor(getResources().getColor(R.color.theme_text_color_error));
                    widget.setSecondLine(
                            getResources().getString(R.string.coupon_expires_through, String.valueOf(diff)) + " " +
                                    getResources().getString(R.string.coupon_best_before, dateFormat.format(couponInfo.getDateEnd()))
                    );
                }
            } else {
                widget.setSecondLineTextColor(getResources().getColor(R.color.theme_primary));
            }
        }
        catch (ParseException e) {
            // A parse failure is only logged; the row keeps the text and colours already set.
            ErrorLogger.getInstance().logError("frmCouponWidget parse", e);
        }

        widget.setTag(couponInfo);
        return widget;
    }

    private ListItemWidget createHowToGetCouponWidget(){
        ListItemWidget widget = createLinkWidget(
                getResources().getString(R.string.how_get_coupon));
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), frmInviteFriends.class);
                startActivity(i);
            }
        });
        return widget;
    }

    private ListItemWidget createPromoCodeWidget(){
        ListItemWidget widget = createLinkWidget(
                getResources().getString(R.string.menu_input_promocode));
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), frmInputPromoCode.class);
                startActivity(i);
            }
        });
        return widget;
    }

    /**
     * Stores the order's current card, which may be null, as the last used card and saves user
     * info; createCardWidget later matches this card's binding id for its checkmark.
     */
    private void saveCardUsed(){
        userInfo.setLastCardUsed(composingOrder.getCard());
        getService().getSettings().setAndSaveUserInfo(userInfo);
    }
}
