package lime.taxi.money;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * How the district shows sums: the currency sign put after the number (none when empty) and the
 * number of decimals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MoneyFormatConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    String currencySign;
    int decimals;

    public MoneyFormatConfig() {
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }
}
