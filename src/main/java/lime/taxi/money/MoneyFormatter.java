package lime.taxi.money;

import java.math.RoundingMode;
import java.text.NumberFormat;

/**
 * Formats a sum in the device locale with a fixed number of decimals, rounded half up, and the
 * currency sign after it: 1234.5 with 2 decimals and "₽" gives "1 234,50 ₽" in a Russian locale.
 */
public class MoneyFormatter {

    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private final String currencySign;

    MoneyFormatter(int minDecimals, int maxDecimals, String currencySign) {
        numberFormat.setMinimumFractionDigits(minDecimals);
        numberFormat.setMaximumFractionDigits(maxDecimals);
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        this.currencySign = currencySign;
    }

    public synchronized String format(Number sum) {
        String text = numberFormat.format(sum);
        return currencySign == null || currencySign.isEmpty() ? text : text + " " + currencySign;
    }
}
