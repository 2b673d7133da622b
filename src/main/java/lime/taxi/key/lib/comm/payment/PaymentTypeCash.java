/*
 * Cash payment option with a withBouns flag and an optional coupon id, equal to another cash
 * option when the flags match and the coupon ids are both null or equal.
 */
package lime.taxi.key.lib.comm.payment;

public final class PaymentTypeCash extends PaymentType {
    private final boolean withBouns;
    private final Long couponId;

    public final boolean getWithBouns() {
        return this.withBouns;
    }

    public PaymentTypeCash(boolean withBouns, Long couponId) {
        this.withBouns = withBouns;
        this.couponId = couponId;
    }

    public final Long getCouponId() {
        return this.couponId;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof PaymentTypeCash)) {
            return false;
        }
        if (this.withBouns != ((PaymentTypeCash) that).withBouns) {
            return false;
        }
        // For example, ids 5 and 5 return true on the else branch, null and null return true on
        // the fallback, and 5 and null return false.
        if (this.couponId == null || !this.couponId.equals(((PaymentTypeCash) that).couponId)) {
            return this.couponId == null && ((PaymentTypeCash) that).couponId == null;
        } else {
            return true;
        }
    }
}
