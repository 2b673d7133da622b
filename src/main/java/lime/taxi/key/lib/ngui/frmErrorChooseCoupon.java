package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import lime.taxi.key.id88.R;

/**
 * Tells why the chosen coupon cannot be used. The result tells frmChoosePayment what to do next:
 * 2 adds a card, 3 leaves the payment screen, a cancel stays there.
 */
public class frmErrorChooseCoupon extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frmerrorchoosecoupon);

        TextView titleText = findViewById(R.id.tvTitle);
        TextView messageText = findViewById(R.id.tvMessage);
        titleText.setText(getIntent().getStringExtra("title"));
        messageText.setText(getIntent().getStringExtra("message"));
    }

    public void onClickBtnAddCard(View v) {
        setResult(2);
        finish();
    }

    public void onClickBtnContinue(View v) {
        setResult(3);
        finish();
    }

    public void onClickBtnCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
