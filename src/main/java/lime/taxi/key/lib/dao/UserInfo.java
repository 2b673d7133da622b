/*
 * Holds the signed-in user and is persisted by Settings as JSON through Jackson. The private
 * no-argument constructor lets Jackson build an instance and fill the fields while reading.
 * getPaymentType turns the stored variant and card into the PaymentType that a new order starts
 * with. @JsonIgnore keeps it out of the stored JSON, so it is derived afresh each time.
 */
package lime.taxi.key.lib.dao;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lime.taxi.key.lib.comm.payment.PaymentType;
import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.comm.payment.PaymentTypeCash;
import lime.taxi.key.lib.comm.payment.PaymentTypeContract;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

/**
 * The signed-in user: phone and pin, profile, and the payment chosen last. lastPaymentVariant is
 * 0 (none yet), 1 (cash), 2 (contract) or 3 (card, lastCardUsed).
 */
public class UserInfo {
    private String phone;
    private String pin;
    private CardBindInfo lastCardUsed;
    private int lastPaymentVariant;
    private ReadUserProfile userProfile;

    /**
     * Used only while reading the stored JSON; the fields are filled in after construction.
     */
    private UserInfo() {
    }

    public UserInfo(String phone, String pin, CardBindInfo lastCardUsed, int lastPaymentVariant, ReadUserProfile userProfile) {
        this.phone = phone;
        this.pin = pin;
        this.lastCardUsed = lastCardUsed;
        this.lastPaymentVariant = lastPaymentVariant;
        this.userProfile = userProfile;
    }

    public String getPhone() {
        return phone;
    }

    public String getPin() {
        return pin;
    }

    public CardBindInfo getLastCardUsed() {
        return lastCardUsed;
    }

    public void setLastCardUsed(CardBindInfo lastCardUsed) {
        this.lastCardUsed = lastCardUsed;
    }

    public int getLastPaymentVariant() {
        return lastPaymentVariant;
    }

    public void setLastPaymentVariant(int lastPaymentVariant) {
        this.lastPaymentVariant = lastPaymentVariant;
    }

    public ReadUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(ReadUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * The payment a new order starts with, from the last payment variant.
     */
    @JsonIgnore
    public PaymentType getPaymentType() {
        // Each call builds a new object with no bonus and no coupon. Variants 0 and 1, and any
        // unknown value, give cash; variant 3 passes lastCardUsed, which may be null.
        switch (lastPaymentVariant) {
            case 2:
                return new PaymentTypeContract();
            case 3:
                return new PaymentTypeCard(false, null, lastCardUsed);
            default:
                return new PaymentTypeCash(false, null);
        }
    }
}
