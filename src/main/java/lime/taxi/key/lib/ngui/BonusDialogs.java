/*
 * Lets the user choose whether the order being composed is paid with bonus points, and decides
 * which bonus screen to open. Every method reads shared state from the OrderController singleton:
 * the current server config and the composing order's data, including the bonus info from the last
 * cost estimate. openBonusScreen does nothing when bonuses are off in the config. Otherwise it
 * opens frmInviteFriends or calls showBonusDialog, whose switch state comes from isBonusAvailable
 * and the required-pay flag. The choice is written back to the order only when the user taps
 * Continue.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.BonusInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

public class BonusDialogs {

    public static void showBonusDialog(final Context context, final DialogInterface.OnClickListener listener) {

        View inflatedLayout = View.inflate(context, R.layout.frmusebonusdialog, null);

        OrderController orderController = OrderController.getInstance();
        ParamRespConfig config = orderController.getSettings().getCurrentConfig();
        final ComposingOrderData order = orderController.getOrderState().composing.getData();
        // Null when there is no cost estimate yet or the estimate has no bonus info; the dialog
        // text then falls back to the generic error string.
        BonusInfo prevBonusInfo = order.getEstimCostInfo() == null || order.getEstimCostInfo().getBonusInfo() == null
                                    ? null : order.getEstimCostInfo().getBonusInfo();
        double bonusSum = config.getClientInfo().getBonusSum();

        // The switch starts from the order's saved choice; bonusEnabled is assigned in both
        // branches below before use.
        boolean bonusAvail = order.getWithbonus(), bonusEnabled;

        if(!isBonusAvailable()) {
            bonusAvail = false;
            bonusEnabled = false;
        } else {
            bonusEnabled = true;
        }

        // obligatory bonus payment: switch is on and locked
        if(isBonusAvailable() && config.isRequiredBonusPay()) {
            bonusEnabled = false;
            bonusAvail = true;
        }

        final SwitchCompat swSwitch = (SwitchCompat) inflatedLayout.findViewById(R.id.swUseBonus);
        swSwitch.setChecked(bonusAvail);
        swSwitch.setEnabled(bonusEnabled);

        // The error text is appended straight after the pay info with no separator, and it is
        // empty when the estimate carries no error.
        String warn = prevBonusInfo == null || prevBonusInfo.getBonusPayErrorMsg() == null
                    ? ""
                    : prevBonusInfo.getBonusPayErrorMsg();

        String usePayInfo = ((prevBonusInfo == null)
                            ? context.getString(R.string.app_error_common)
                            : prevBonusInfo.getBonusPayInfo()) + warn;

        Formats formatters = OrderController.getInstance().getSettings().getFormatters();

        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.bonus_info_title, formatters.converter.format(bonusSum)))
                .setMessage(usePayInfo)
                .setPositiveButton(R.string.app_continue,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the switch even when it is disabled, so a required payment stores
                        // withbonus true and an unavailable bonus stores false. Closing the dialog
                        // without Continue leaves the order untouched. The caller's listener is
                        // optional; openBonusScreen passes null.
                        order.setWithbonus(swSwitch.isChecked());
                        if (listener != null)
                            listener.onClick(dialog, which);
                    }
                })
                .setView(inflatedLayout)
                .show();
    }

    /**
     * True only if all four hold: bonuses are enabled in the config, the order is not marked
     * withdogovor, the estimate's bonus info allows bonus payment, and the balance exceeds 0.01.
     * For example, a balance of exactly 0.01 gives false.
     */
    public static boolean isBonusAvailable() {

        OrderController orderController = OrderController.getInstance();
        ParamRespConfig config = orderController.getSettings().getCurrentConfig();
        final ComposingOrderData order = orderController.getOrderState().composing.getData();
        BonusInfo bonusInfo = (order.getEstimCostInfo() == null || order.getEstimCostInfo().getBonusInfo() == null) ? null
                : order.getEstimCostInfo().getBonusInfo();

        double bonusSum = config.getClientInfo().getBonusSum();

        boolean isBonusAvail = bonusInfo != null && bonusInfo.getBonusPayEnabled() && bonusSum > 0.01d;

        return config.isBonusEnabled() && !order.getWithdogovor() && isBonusAvail;
    }

    public static void openBonusScreen(Context context) {
        ParamRespConfig config = OrderController.getInstance().getSettings().getCurrentConfig();

        if(!config.isBonusEnabled()) {
            return;
        }

        double bonusSum = config.getClientInfo().getBonusSum();

        // A balance of 0.01 or less counts as empty. With 0.005 and a non-null bonus info ref, the
        // invite-friends screen opens. With the same balance and a null ref, the dialog is shown
        // anyway.
        if(config.getBonusInfoRef() != null && bonusSum <= 0.01d) {
            Intent intent = new Intent(context, frmInviteFriends.class);
            context.startActivity(intent);
        } else {
            BonusDialogs.showBonusDialog(context, null);
        }
    }
}
