/*
 * Screen that offers the user an alternate option for the current order and reports the choice
 * back through the activity result. onCreate fills the title, descriptions, tariff and price
 * difference from the order's alternate cost estimate. OK runs ChangeOrderTask; when it succeeds,
 * RefreshOrderTask runs and the activity finishes with result 2. Cancel finishes with result 3,
 * and a failed change finishes with RESULT_CANCELED and an error message in the
 * "change_order_error" extra. Tapping the detail row swaps it for the extra info block.
 */
package lime.taxi.key.lib.ngui.orderprogress;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.ngui.BaseActivity;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.ChangeOrderTask;
import lime.taxi.key.lib.service.task.RefreshOrderTask;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public final class frmAlternateOption extends BaseActivity {
    @BindView(R.id.tvAlterOptionUserInfo)
    public TextView alterOptionUserInfo;
    @BindView(R.id.btnCancel)
    public Button btnCancel;
    @BindView(R.id.btnOK)
    public Button btnOK;
    @BindView(R.id.llDetail)
    public LinearLayout llDetail;
    @BindView(R.id.llOtherInfo)
    public LinearLayout llOtherInfo;
    @BindView(R.id.llPriceUp)
    public LinearLayout llPriceUp;
    @BindView(R.id.tvOptiondescruser)
    public TextView tvOptiondescruser;
    @BindView(R.id.tvPriceUp)
    public TextView tvPriceUp;
    @BindView(R.id.tvPriceUpInfo)
    public TextView tvPriceUpInfo;
    @BindView(R.id.tvTariffname)
    public TextView tvTariffname;
    @BindView(R.id.tvTitle)
    public TextView tvTitle;
    private OrderController session;

    public frmAlternateOption() {
        this.session = OrderController.getInstance();
    }

    public final LinearLayout getDetailLayout() {
        return this.llDetail;
    }

    public final LinearLayout getOtherInfoLayout() {
        return this.llOtherInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String changePriceCaption;
        // Stays empty unless the order has more than one address, and an empty value hides the
        // price row.
        String priceDiffText = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmalternateoption);
        // The activity is both target and view source, so this must follow setContentView.
        ButterKnife.bind(this, this);
        ParamRespOrderInfo order = getServiceManager().getOrderState().getOrderInfo();
        // Without an alternate estimate, no text is filled in and the views keep their layout
        // defaults.
        if (order.getAlterEstimCostInfo() != null) {
            if (order.getAddressList().size() > 1) {
                EstimCostInfo estimCostInfo = order.getEstimCostInfo();
                // The caption depends on whether the current estimate, not the alternate one, is a
                // fixed cost.
                if (estimCostInfo.isFixedCost()) {
                    changePriceCaption = getString(R.string.cost_exact_caption_alternate);
                } else {
                    changePriceCaption = getString(R.string.cost_estimate_caption_alternate);
                }
                Formats formatters = getServiceManager().getSettings().getFormatters();
                double cost = order.getAlterEstimCostInfo().getCost();
                // The difference is alternate minus current. For example, 450 against 400 gives
                // 50, shown as "+" followed by the formatted 50. A zero or negative difference
                // gets no prefix added.
                double costDiff = cost - order.getEstimCostInfo().getCost();
                priceDiffText = new StringBuilder().append(costDiff > 0 ? "+" : "").append(formatters.converter.format(Double.valueOf(costDiff))).toString();
            } else {
                // The caption is empty, so the price row is hidden below.
                changePriceCaption = "";
            }
            this.tvTitle.setText(order.getAlterEstimCostInfo().getOptionname());
            // This text is taken from the current estimate, while the others come from the
            // alternate one.
            if (!TextUtils.isEmpty(order.getEstimCostInfo().getAlterOptionUserInfo())) {
                this.alterOptionUserInfo.setText(order.getEstimCostInfo().getAlterOptionUserInfo());
            } else {
                this.alterOptionUserInfo.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(order.getAlterEstimCostInfo().getOptiondescruser())) {
                this.tvOptiondescruser.setText(order.getAlterEstimCostInfo().getOptiondescruser());
            } else {
                this.tvOptiondescruser.setVisibility(View.GONE);
            }
            // The price row shows only when both the caption and the difference text are present.
            if (TextUtils.isEmpty(changePriceCaption) || TextUtils.isEmpty(priceDiffText)) {
                this.llPriceUp.setVisibility(View.GONE);
            } else {
                this.tvPriceUpInfo.setText(changePriceCaption);
                this.tvPriceUp.setText(priceDiffText);
            }
            if (!TextUtils.isEmpty(order.getAlterEstimCostInfo().getTariffname())) {
                this.tvTariffname.setText(order.getAlterEstimCostInfo().getTariffname());
            } else {
                this.tvTariffname.setVisibility(View.GONE);
            }
        }
        // The extra info starts hidden whether or not the option data exists.
        this.llOtherInfo.setVisibility(View.GONE);
        // INVISIBLE keeps the detail row's space in the layout, whereas the extra info goes from
        // GONE to shown.
        this.llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                frmAlternateOption.this.getOtherInfoLayout().setVisibility(View.VISIBLE);
                frmAlternateOption.this.getDetailLayout().setVisibility(View.INVISIBLE);
            }
        });
        this.btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The outcome is handled in onTaskFinished.
                frmAlternateOption.this.execute(new ChangeOrderTask());
            }
        });
        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Result 3 marks a user cancel, which is kept apart from RESULT_CANCELED, used for
                // failed changes.
                frmAlternateOption.this.setResult(3);
                frmAlternateOption.this.finish();
            }
        });
    }

    @Override
    public void onTaskFinished(int taskId, Runnable task) {
        if (task instanceof ChangeOrderTask) {
            Intent resultIntent = new Intent();
            ParamRespSucces paramRespSucces = ((ChangeOrderTask) task).response;
            // A null response gets the generic error text.
            if (paramRespSucces == null) {
                resultIntent.putExtra("change_order_error", getString(R.string.app_error_common));
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            } else if (!paramRespSucces.isSuccess()) {
                resultIntent.putExtra("change_order_error", paramRespSucces.getMsg());
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            } else {
                // On success the order is refreshed first, and the activity finishes only when
                // that task completes.
                execute(new RefreshOrderTask());
            }
        }
        if (task instanceof RefreshOrderTask) {
            // Finishes with result 2 once the refresh task reports, without checking its outcome.
            setResult(2);
            finish();
        }
        // The base class is called for every task, including ones this screen ignores.
        super.onTaskFinished(taskId, task);
    }

}
