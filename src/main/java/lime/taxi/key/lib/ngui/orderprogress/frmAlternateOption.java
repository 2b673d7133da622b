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
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.ngui.BaseActivity;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.lib.service.task.ChangeOrderTask;
import lime.taxi.key.lib.service.task.RefreshOrderTask;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

/**
 * Offers the order's alternate option taken from getAlterEstimCostInfo. The result is 2 after the
 * change is applied and the order reloaded, and 3 when the user cancels.
 */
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

    /**
     * session comes from the OrderController singleton at construction, before onCreate runs.
     */
    public frmAlternateOption() {
        OrderController instance = OrderController.getInstance();
        this.session = instance;
    }

    public final LinearLayout getDetailLayout() {
        LinearLayout linearLayout = this.llDetail;
        return linearLayout;
    }

    public final LinearLayout getOtherInfoLayout() {
        LinearLayout linearLayout = this.llOtherInfo;
        return linearLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String changePriceCaption;
        String selected = "";
        String changePrice = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmalternateoption);
        // Binding must follow setContentView so the ids resolve; until then the annotated fields
        // are null.
        ButterKnife.bind(this, this);
        OrderController sessionController = getServiceManager();
        AppStateManager appStateManager = sessionController.getOrderState();
        ParamRespOrderInfo order = appStateManager.getOrderInfo();
        // Without an alternate estimate, no text is filled and only the listeners below are set.
        if (order.getAlterEstimCostInfo() != null) {
            // The price difference is shown only for orders with more than one address. For
            // example, alternate 350 and current 300 give "+50". Only a positive difference gets a
            // "+" added, so zero gets no sign.
            if (order.getAddressList().size() > 1) {
                EstimCostInfo estimCostInfo = order.getEstimCostInfo();
                if (estimCostInfo.isFixedCost()) {
                    changePriceCaption = getString(R.string.cost_exact_caption_alternate);
                } else {
                    changePriceCaption = getString(R.string.cost_estimate_caption_alternate);
                }
                OrderController sessionController2 = getServiceManager();
                Settings settings = sessionController2.getSettings();
                Formats formatters = settings.getFormatters();
                EstimCostInfo estimCostInfo2 = order.getAlterEstimCostInfo();
                double cost = estimCostInfo2.getCost();
                EstimCostInfo estimCostInfo3 = order.getEstimCostInfo();
                double newCost = cost - estimCostInfo3.getCost();
                StringBuilder append = new StringBuilder().append(newCost > 0 ? "+" : "").append(formatters.converter.format(Double.valueOf(newCost)));
                selected = append.toString();
            } else {
                // changePrice is empty, so the caption is empty and the price row is hidden below.
                changePriceCaption = changePrice;
            }
            TextView textView = this.tvTitle;
            EstimCostInfo estimCostInfo4 = order.getAlterEstimCostInfo();
            textView.setText(estimCostInfo4.getOptionname());
            EstimCostInfo estimCostInfo5 = order.getEstimCostInfo();
            // This user info is read from the current estimate (getEstimCostInfo), not from the
            // alternate one.
            if (!TextUtils.isEmpty(estimCostInfo5.getAlterOptionUserInfo())) {
                TextView textView2 = this.alterOptionUserInfo;
                EstimCostInfo estimCostInfo6 = order.getEstimCostInfo();
                textView2.setText(estimCostInfo6.getAlterOptionUserInfo());
            } else {
                TextView textView3 = this.alterOptionUserInfo;
                textView3.setVisibility(View.GONE);
            }
            EstimCostInfo estimCostInfo7 = order.getAlterEstimCostInfo();
            if (!TextUtils.isEmpty(estimCostInfo7.getOptiondescruser())) {
                TextView textView4 = this.tvOptiondescruser;
                EstimCostInfo estimCostInfo8 = order.getAlterEstimCostInfo();
                textView4.setText(estimCostInfo8.getOptiondescruser());
            } else {
                TextView textView5 = this.tvOptiondescruser;
                textView5.setVisibility(View.GONE);
            }
            // The price row appears only when both the caption and the difference text are
            // non-empty.
            if (TextUtils.isEmpty(changePriceCaption) || TextUtils.isEmpty(selected)) {
                LinearLayout linearLayout = this.llPriceUp;
                linearLayout.setVisibility(View.GONE);
            } else {
                TextView textView6 = this.tvPriceUpInfo;
                textView6.setText(changePriceCaption);
                TextView textView7 = this.tvPriceUp;
                textView7.setText(selected);
            }
            EstimCostInfo estimCostInfo9 = order.getAlterEstimCostInfo();
            if (!TextUtils.isEmpty(estimCostInfo9.getTariffname())) {
                TextView textView8 = this.tvTariffname;
                EstimCostInfo estimCostInfo10 = order.getAlterEstimCostInfo();
                textView8.setText(estimCostInfo10.getTariffname());
            } else {
                TextView textView9 = this.tvTariffname;
                textView9.setVisibility(View.GONE);
            }
        }
        // Extra info starts hidden. Tapping llDetail reveals it, and llDetail becomes INVISIBLE,
        // so it keeps its space in the layout.
        LinearLayout linearLayout2 = this.llOtherInfo;
        linearLayout2.setVisibility(View.GONE);
        LinearLayout linearLayout3 = this.llDetail;
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                frmAlternateOption.this.getOtherInfoLayout().setVisibility(View.VISIBLE);
                frmAlternateOption.this.getDetailLayout().setVisibility(View.INVISIBLE);
            }
        });
        Button button = this.btnOK;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The outcome arrives in onTaskFinished.
                frmAlternateOption.this.execute(new ChangeOrderTask());
            }
        });
        Button button2 = this.btnCancel;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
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
            if (paramRespSucces == null) {
                resultIntent.putExtra("change_order_error", getString(R.string.app_error_common));
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            } else if (!paramRespSucces.isSuccess()) {
                resultIntent.putExtra("change_order_error", paramRespSucces.getMsg());
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            } else {
                execute(new RefreshOrderTask());
            }
        }
        if (task instanceof RefreshOrderTask) {
            setResult(2);
            finish();
        }
        super.onTaskFinished(taskId, task);
    }

}
