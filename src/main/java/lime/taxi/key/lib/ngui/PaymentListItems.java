/*
 * Fills ListItemWidget rows for card, cash and corporate-contract payment and builds a tinted
 * popup menu of bound cards. The code reads and changes shared state held by the OrderController
 * singleton: its settings, the saved user info and the composing order data. Each bind method sets
 * the icon and first line. The second line then shows the chosen coupon's nominal or a "without
 * coupon" hint. The hint path may clear a stale coupon id as a side effect. Each bind method
 * returns a flag that the caller uses. normalizePaymentVariant rewrites the stored last payment
 * variant and always saves the user info.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;

/**
 * Helpers for payment list items
 */
public class PaymentListItems {
    /**
     * Fill an item view for card payment
     */
    public static boolean bindCardItem(ListItemWidget view, CardBindInfo data, CouponInfo couponInfo) {
        view.setIcon(view.getResources().getDrawable(R.drawable.credit_card));
        view.setFirstLine(view.getResources().getString(R.string.pay_by_card, data.formattedPan()));
        if (couponInfo != null) {
            showCouponNominal(view, couponInfo);
        } else {
            showCouponHint(view);
        }
        // Every branch settles this flag. If the stored card is found and has expired, the flag
        // stays true. If it is found and has not expired, the flag becomes false. If it is not
        // found, the flag becomes false. So true is returned only for a known card that has
        // expired.
        boolean cardExpired = true;
        // Expiry is read from the card stored in settings, looked up by binding id, not from the
        // data passed in.
        CardBindInfo card = OrderController.getInstance().getSettings().getCardByBindingId(data.getBindingId());
        if (card != null) {
            if (card.expired()) {
                view.setSecondLine(view.getResources().getString(R.string.card_expired));
            } else {
                cardExpired = false;
            }
        } else {
            view.setSecondLine(view.getResources().getString(R.string.card_not_exists));
            cardExpired = false;
        }
        return cardExpired;
    }

    /**
     * Display 'without coupon' hint
     */
    private static void showCouponHint(ListItemWidget view) {
        OrderController controller = OrderController.getInstance();
        // The composing data is the same object that clearInvalidCoupon changes, so getCouponId
        // below sees any clearing done on the next step.
        final ComposingOrderData composingOrderData = controller.getOrderState().composing.getData();
        //Update coupon if needed
        if (controller.getSettings().getCurrentConfig().isCouponEnabled()) {
            // Clearing first means a coupon id that is no longer in the list does not hide the
            // hint.
            clearInvalidCoupon();
            // The hint appears only when all three hold: the config offers coupons, no coupon is
            // chosen, and the last payment variant is not 2.
            if (controller.getSettings().getCurrentConfig().getCouponList().size() > 0 &&
                    composingOrderData.getCouponId() == null &&
                    controller.getSettings().getUserInfo().getLastPaymentVariant() != 2) {
                view.setSecondLine(view.getResources().getString(R.string.without_coupon));
                view.setSecondLineTextColor(view.getResources().getColor(R.color.theme_text_thrietary));
            }
        }
    }

    /**
     * Fill an item view for cash payment
     */
    public static boolean bindCashItem(ListItemWidget cashItem, CouponInfo couponInfo) {
        cashItem.setIcon(cashItem.getResources().getDrawable(R.drawable.cash));
        cashItem.setFirstLine(cashItem.getResources().getString(R.string.pay_by_cash));
        if (couponInfo != null) {
            showCouponNominal(cashItem, couponInfo);
        } else {
            showCouponHint(cashItem);
        }
        // Cash has no extra check, so its row always reports true.
        return true;
    }

    /**
     * Fill an item view for corp contract
     */
    public static boolean bindOrderItem(ListItemWidget view, ParamRespCheckOrder item) {
        view.setIcon(view.getResources().getDrawable(R.drawable.ic_work_grey600_24dp));
        view.setFirstLine(item.getPredlagdogovorname());
        // A blocked contract shows its comment as the second line and returns false. Otherwise the
        // method returns true.
        if (item.getPredlagdogovorblock()) {
            view.setSecondLine(item.getPredlagdogovorcomment());
            return false;
        }
        return true;
    }

    /**
     * Display existing coupon nominal
     */
    private static void showCouponNominal(ListItemWidget view, CouponInfo couponInfo) {
        Formats formatters = OrderController.getInstance().getSettings().getFormatters();
        // The nominal is formatted through the converter from the settings' formatters.
        view.setSecondLine(view.getResources().getString(R.string.choosed_coupon_nominal, formatters.converter.format(couponInfo.getNominal())));
        view.setSecondLineTextColor(view.getResources().getColor(R.color.theme_text_thrietary));
    }

    /**
     * Normalize last payment variant and card
     */
    public static void normalizePaymentVariant() {
        UserInfo userInfo = OrderController.getInstance().getSettings().getUserInfo();
        ComposingOrderData composingOrderData = OrderController.getInstance().getOrderState().composing.getData();
        // Because && binds tighter than ||, variant 3 is reset in two cases: the last card is set
        // but its binding id is not among the bound cards, or no last card is stored. For example,
        // variant 3 with last card "A" while only "B" is bound resets the variant to 1 and the
        // card to null.
        if ((userInfo.getLastPaymentVariant() == 3) && (userInfo.getLastCardUsed() != null) && (!containsCard(OrderController.getInstance().getSettings().getListCardBinds(), userInfo.getLastCardUsed())) ||
                (userInfo.getLastPaymentVariant() == 3) && (userInfo.getLastCardUsed() == null)) {
            //Last card is missing from bound cards - reset payment variant
            userInfo.setLastPaymentVariant(1);
            userInfo.setLastCardUsed(null);
        }

        // Variant 2 is reset only when a check-order response exists and offers no contract id.
        // Without a response, variant 2 is kept.
        if ((userInfo.getLastPaymentVariant() == 2) && (composingOrderData.getRespCheckOrder() != null && composingOrderData.getRespCheckOrder().getPredlagdogovorid() == null)) {
            //No contract offered - reset payment variant
            userInfo.setLastPaymentVariant(1);
        }

        // Runs last, so a stored 0 becomes 1. The earlier resets already produce 1.
        if (userInfo.getLastPaymentVariant() == 0) {
            //No payment variant saved
            userInfo.setLastPaymentVariant(1);
        }

        // Saves even when nothing changed.
        OrderController.getInstance().getSettings().setAndSaveUserInfo(userInfo);
    }

    private static boolean containsCard(List<CardBindInfo> items, CardBindInfo testItem) {
        for (CardBindInfo item : items) {
            // Cards match by binding id through equals, not by object identity.
            if (item.getBindingId().equals(testItem.getBindingId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * If selected coupon is no more available - clear it
     */
    public static void clearInvalidCoupon() {
        ComposingOrderData composingOrderData = OrderController.getInstance().getOrderState().composing.getData();
        if (composingOrderData.getCouponId() != null) {
            Long couponId = composingOrderData.getCouponId();
            boolean exists = false;
            // The whole coupon list is scanned. Entries with a null idx never match.
            for (CouponInfo coupon : OrderController.getInstance().getSettings().getCurrentConfig().getCouponList()) {
                if (coupon.getIdx() != null && coupon.getIdx().equals(couponId)) {
                    exists = true;
                }
            }
            if (!exists) {
                // Changes the shared composing order data, so later readers see no coupon.
                composingOrderData.setCouponId(null);
            }
        }
    }

    /**
     * Convenience builder for payment menu
     */
    public static class PaymentMenuBuilder {
        private final android.support.v7.view.menu.MenuBuilder menu;
        private final Context context;

        public PaymentMenuBuilder(Context context) {
            this.context = context;
            // The builder owns this menu. Items are added through the add methods, and getMenu
            // hands the menu out.
            menu = new android.support.v7.view.menu.MenuBuilder(context);
        }

        /**
         * Add cards to payment menu
         * @param cards Cards to add
         * @param callback Callback when card is selected
         */
        public void addCardItems(List<CardBindInfo> cards, final CardSelectListener callback){
            for(final CardBindInfo card:cards){
                // bind stores the loop's card in the listener instance, so each menu item acts on
                // its own card.
                MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                    public CardBindInfo cardInfo;
                    public MenuItem.OnMenuItemClickListener bind(CardBindInfo cardBindInfo){
                        this.cardInfo = cardBindInfo;
                        return this;
                    }

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // An expired card shows a long toast and returns false without calling the
                        // callback. Any other card is passed to the callback and returns true.
                        if (cardInfo.expired()) {
                            Toast.makeText(context, context.getString(R.string.paytypehelper_cardexpirederror), Toast.LENGTH_LONG).show();
                        } else {
                            callback.onCardSelected(cardInfo);
                            return true;
                        }
                        return false;
                    }
                }.bind(card);
                addMenuItem(menu, card.formattedPan(), R.drawable.credit_card)
                        .setOnMenuItemClickListener(listener);
            }
        }

        /**
         * Add "Add card" item to the menu
         */
        public void addAddCardItem(MenuItem.OnMenuItemClickListener callback){
            addMenuItem(menu, context.getString(R.string.paytypehelper_addcard), R.drawable.ic_plus)
                    .setOnMenuItemClickListener(callback);
        }

        public android.support.v7.view.menu.MenuBuilder getMenu(){
            return menu;
        }

        private MenuItem addMenuItem(android.support.v7.view.menu.MenuBuilder menu, String title, int icon){
            // The drawable is wrapped and tinted with SRC_IN, so the icon's shape is filled with
            // the secondary text color.
            android.support.v7.graphics.drawable.DrawableWrapper drawableChecked = new android.support.v7.graphics.drawable.DrawableWrapper(context.getResources().getDrawable(icon));
            drawableChecked.setTint(context.getResources().getColor(R.color.theme_text_secondary));
            drawableChecked.setTintMode(PorterDuff.Mode.SRC_IN);
            return menu.add(title).setIcon(drawableChecked);
        }

        /**
         * Callback for card select operation
         */
        public interface CardSelectListener {
            void onCardSelected(CardBindInfo bindInfo);
        }
    }
}
