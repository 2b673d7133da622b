/*
 * Inflates the header bar, makes a tap open the bonus screen and fills the text once. Nothing here
 * updates the text later, so refresh must be called again whenever the bonus sum may have changed.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.OrderController;

/**
 * Header bar of the order screens showing the bonus balance. A tap opens the bonus screen.
 */
public class BonusBarController {
    public final TextView bar;
    private final Context context;

    public BonusBarController(final Context context, LayoutInflater inflater, ViewGroup parent) {
        this.context = context;
        bar = (TextView) inflater.inflate(R.layout.headerbar, parent, false);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BonusDialogs.openBonusScreen(context);
            }
        });
        refresh();
    }

    public void refresh() {
        Settings settings = OrderController.getInstance().getSettings();
        // Formats the current config's bonus sum with the settings' converter into
        // menu_bonus_balance. The config's client info has to be present, or this throws.
        bar.setText(context.getString(R.string.menu_bonus_balance,
                settings.getFormatters().converter.format(settings.getCurrentConfig().getClientInfo().getBonusSum())));
    }
}
