/*
 * Card payment option that carries a withBouns flag, an optional coupon id and optional card
 * binding details. Two instances are equal when all three match, and cards are compared only by
 * their binding id, not by the whole CardBindInfo.
 */
package lime.taxi.key.lib.comm.payment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import lime.taxi.taxiclient.webAPIv2.CardBindInfo;

public final class PaymentTypeCard extends PaymentType {
    private final boolean withBouns;
    private final Long couponId;
    private final CardBindInfo cardBindInfo;

    public final boolean getWithBouns() {
        return this.withBouns;
    }

    /**
     * Bit 1 of defaultsMask leaves withBouns false, bit 2 leaves couponId null and bit 4 leaves
     * cardBindInfo null, so a mask of 7 applies all three defaults.
     */
    public PaymentTypeCard(boolean withBouns, Long couponId, CardBindInfo cardBindInfo, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        this((defaultsMask & 1) != 0 ? false : withBouns, (defaultsMask & 2) != 0 ? null : couponId, (defaultsMask & 4) != 0 ? null : cardBindInfo);
    }

    public final Long getCouponId() {
        return this.couponId;
    }

    public PaymentTypeCard(boolean withBouns, Long couponId, CardBindInfo cardBindInfo) {
        this.withBouns = withBouns;
        this.couponId = couponId;
        this.cardBindInfo = cardBindInfo;
    }

    public final CardBindInfo getCardBindInfo() {
        return this.cardBindInfo;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof PaymentTypeCard)) {
            return false;
        }
        PaymentTypeCard card = (PaymentTypeCard) that;
        if (this.withBouns != card.withBouns) {
            return false;
        }
        // Coupon ids match when both are null or when equals holds, so one null and one set id are
        // unequal.
        if (!(this.couponId != null && this.couponId.equals(card.couponId)
                || this.couponId == null && card.couponId == null)) {
            return false;
        }
        // A missing cardBindInfo is read as a null binding id, so the comparison below never
        // dereferences null.
        String bindingId = this.cardBindInfo != null ? this.cardBindInfo.getBindingId() : null;
        String otherBindingId = card.cardBindInfo != null ? card.cardBindInfo.getBindingId() : null;
        // Binding ids are compared case-sensitively, because ignoreCase is false, and two null ids
        // count as equal.
        return StringsKt.equals(bindingId, otherBindingId, false)
                || this.cardBindInfo == null && card.cardBindInfo == null;
    }

    public PaymentTypeCard() {
        // Mask 7 sets all three defaults, so the false/null arguments given here are never read
        // and the card has no withBouns, coupon or binding.
        this(false, null, null, 7, null);
    }
}
