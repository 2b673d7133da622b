package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A card bound for payment. maskedPan is the card number with hidden middle digits, for example
 * "411111**1111"; expiryDate is the last valid month as "yyyyMM", for example "202512".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardBindInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    String bindingId;
    String maskedPan;
    String expiryDate;

    public CardBindInfo() {
    }

    public String getBindingId() {
        return bindingId;
    }

    public void setBindingId(String bindingId) {
        this.bindingId = bindingId;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * The last four digits after a mask, "411111**1111" gives "**** 1111". Empty without a number.
     */
    public String formattedPan() {
        if (maskedPan == null)
            return "";
        return "**** " + maskedPan.substring(Math.max(0, maskedPan.length() - 4));
    }

    /**
     * True once the month of expiryDate has passed. A card without an expiry month never expires.
     */
    public boolean expired() {
        if (expiryDate == null || expiryDate.length() != 6)
            return false;
        // "yyyyMM" strings order like the months they name.
        return new SimpleDateFormat("yyyyMM").format(new Date()).compareTo(expiryDate) > 0;
    }
}
