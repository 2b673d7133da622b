/*
 * Binds the views of a layout into fields of a frmOrderProgressOnMap instance and later releases
 * them, following the ButterKnife Unbinder pattern. The constructor looks up each view in the
 * source view by resource id, checks its type and stores it. It also wires a debounced click
 * handler on btnTips to the target's onClickBtnTips. unbind may be called only once: it nulls
 * every bound field and detaches the click listener, and a second call throws.
 */
package lime.taxi.key.lib.ngui.orderprogress;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ListItemWidget;

public class frmOrderProgressOnMap_ViewBinding implements Unbinder {
    /**
     * Bound fragment; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private frmOrderProgressOnMap target;

    /**
     * The btnTips view, kept separately so unbind can still detach its listener after
     * target.btnTips has been nulled.
     */
    private View btnTipsView;

    /**
     * Each required lookup throws if the id is absent from source or the view is not of the
     * requested class, and the quoted description names the field in that error. A failure
     * part-way leaves the fields assigned before it in place.
     */
    public frmOrderProgressOnMap_ViewBinding(final frmOrderProgressOnMap target, View source) {
        this.target = target;

        View view;
        target.ivRing = Utils.findRequiredViewAsType(source, R.id.ivRing, "field 'ivRing'", ImageView.class);
        target.ivCurrent = Utils.findRequiredViewAsType(source, R.id.ivCurrent, "field 'ivCurrent'", ImageView.class);
        target.llInfoSearch = Utils.findRequiredViewAsType(source, R.id.llInfoSearch, "field 'llInfoSearch'", LinearLayout.class);
        target.btnSpeedSearch = Utils.findRequiredViewAsType(source, R.id.btnSpeedSearch, "field 'btnSpeedSearch'", Button.class);
        target.textSwitcher = Utils.findRequiredViewAsType(source, R.id.textSwitcher, "field 'textSwitcher'", TextSwitcher.class);
        // Bound as a plain View with no type check, so any view class is accepted for this id.
        target.flPeekOverImage = Utils.findRequiredView(source, R.id.flPeekOverImage, "field 'flPeekOverImage'");
        target.llPaymentChange = Utils.findRequiredViewAsType(source, R.id.llPaymentChange, "field 'llPaymentChange'", LinearLayout.class);
        target.tvPaymentVariant = Utils.findRequiredViewAsType(source, R.id.tvPaymentVariant, "field 'tvPaymentVariant'", TextView.class);
        target.tvBonusInfo = Utils.findRequiredViewAsType(source, R.id.tvBonusInfo, "field 'tvBonusInfo'", TextView.class);
        target.ivPayment = Utils.findRequiredViewAsType(source, R.id.ivPayment, "field 'ivPayment'", AppCompatImageView.class);
        target.llAddreses = Utils.findRequiredViewAsType(source, R.id.llAddreses, "field 'llAddreses'", LinearLayout.class);
        target.liTime = Utils.findRequiredViewAsType(source, R.id.liTime, "field 'liTime'", ListItemWidget.class);
        target.liOption = Utils.findRequiredViewAsType(source, R.id.liOption, "field 'liOption'", ListItemWidget.class);
        target.llFeatures = Utils.findRequiredViewAsType(source, R.id.llFeatures, "field 'llFeatures'", LinearLayout.class);
        target.liComment = Utils.findRequiredViewAsType(source, R.id.liComment, "field 'liComment'", ListItemWidget.class);
        target.tvFeatures = Utils.findRequiredViewAsType(source, R.id.tvFeatures, "field 'tvFeatures'", TextView.class);
        target.llAuto = Utils.findRequiredViewAsType(source, R.id.llAuto, "field 'llAuto'", LinearLayout.class);
        target.tvAutoInfo = Utils.findRequiredViewAsType(source, R.id.tvAutoInfo, "field 'tvAutoInfo'", TextView.class);
        target.tvPeekAutoInfo = Utils.findRequiredViewAsType(source, R.id.tvPeekAutoInfo, "field 'tvPeekAutoInfo'", TextView.class);
        target.flAuto = Utils.findRequiredViewAsType(source, R.id.flAuto, "field 'flAuto'", FrameLayout.class);
        target.ivAuto = Utils.findRequiredViewAsType(source, R.id.ivAuto, "field 'ivAuto'", ImageView.class);
        target.ivAutoMini = Utils.findRequiredViewAsType(source, R.id.ivAutoMini, "field 'ivAutoMini'", ImageView.class);
        target.tvTripStateInfo = Utils.findRequiredViewAsType(source, R.id.tvTripStateInfo, "field 'tvTripStateInfo'", TextView.class);
        // Field and id names differ here: llBottomSheet comes from R.id.bottom_sheet.
        target.llBottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'llBottomSheet'", LinearLayout.class);
        target.llPeek = Utils.findRequiredViewAsType(source, R.id.llPeek, "field 'llPeek'", LinearLayout.class);
        target.flMap = Utils.findRequiredViewAsType(source, R.id.flMap, "field 'flMap'", FrameLayout.class);
        // Checked as a FrameLayout despite the ll prefix, so the layout must declare this id as a
        // FrameLayout or a subclass of it.
        target.llAutoPredvar = Utils.findRequiredViewAsType(source, R.id.llAutoPredvar, "field 'llAutoPredvar'", FrameLayout.class);
        target.ivChevron = Utils.findRequiredViewAsType(source, R.id.ivChevron, "field 'ivChevron'", ImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        // btnTips is found once as a View and cast to Button for the field, and that same view
        // object receives the click listener.
        view = Utils.findRequiredView(source, R.id.btnTips, "field 'btnTips' and method 'onClickBtnTips'");
        target.btnTips = Utils.castView(view, R.id.btnTips, "field 'btnTips'", Button.class);
        btnTipsView = view;
        // The debouncing listener drops clicks that arrive before the previous one has finished on
        // the main thread, so a quick double tap calls onClickBtnTips once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBtnTips(v);
            }
        });
    }

    @Override
    public void unbind() {
        frmOrderProgressOnMap target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes any later unbind hit the check above and throw.
        this.target = null;

        // Nulling every field means the fragment no longer holds references into the view tree.
        target.ivRing = null;
        target.ivCurrent = null;
        target.llInfoSearch = null;
        target.btnSpeedSearch = null;
        target.textSwitcher = null;
        target.flPeekOverImage = null;
        target.llPaymentChange = null;
        target.tvPaymentVariant = null;
        target.tvBonusInfo = null;
        target.ivPayment = null;
        target.llAddreses = null;
        target.liTime = null;
        target.liOption = null;
        target.llFeatures = null;
        target.liComment = null;
        target.tvFeatures = null;
        target.llAuto = null;
        target.tvAutoInfo = null;
        target.tvPeekAutoInfo = null;
        target.flAuto = null;
        target.ivAuto = null;
        target.ivAutoMini = null;
        target.tvTripStateInfo = null;
        target.llBottomSheet = null;
        target.llPeek = null;
        target.flMap = null;
        target.llAutoPredvar = null;
        target.ivChevron = null;
        target.scrollView = null;
        target.btnTips = null;

        // Detached through the saved view because target.btnTips was already nulled above.
        btnTipsView.setOnClickListener(null);
        btnTipsView = null;
    }
}
