package lime.taxi.key.lib.comm.payment;

/**
 * How an order is paid: PaymentTypeCash (UserInfo variant 1), PaymentTypeContract (2) or
 * PaymentTypeCard (3).
 */
public abstract class PaymentType {
}
