package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;

/**
 * Header bar of the order screens showing the coupon chosen for the order. A tap opens the
 * payment screen, where coupons are chosen.
 */
public class CouponBarController {
    public final TextView bar;
    private final Context context;

    public CouponBarController(final Context context, LayoutInflater inflater, ViewGroup parent) {
        this.context = context;
        bar = (TextView) inflater.inflate(R.layout.headerbar, parent, false);
        bar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gift, 0, 0, 0);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((frmRedirect) context).showFragment(frmChoosePayment.newInstance(true));
            }
        });
        refresh();
    }

    /**
     * A chosen coupon that the config no longer offers shows as no coupon.
     */
    public void refresh() {
        OrderController controller = OrderController.getInstance();
        Long couponId = controller.getOrderState().composing.getData().getCouponId();
        CouponInfo chosen = null;
        for (CouponInfo coupon : controller.getSettings().getCurrentConfig().getCouponList())
            if (couponId != null && couponId.equals(coupon.getIdx()))
                chosen = coupon;
        bar.setText(chosen == null ? context.getString(R.string.coupon_not_selected)
                : context.getString(R.string.choosed_coupon_nominal,
                        controller.getSettings().getFormatters().converter.format(chosen.getNominal())));
    }
}
