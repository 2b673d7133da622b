package lime.taxi.key.lib.comm.payment;

/**
 * Payment under the contract offered with the order check; it carries neither bonus nor coupon.
 */
public final class PaymentTypeContract extends PaymentType {
}
