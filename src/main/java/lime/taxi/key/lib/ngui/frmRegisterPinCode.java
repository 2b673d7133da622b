/*
 * Shows the pin-entry screen: the number the pin was sent to, a pin field, and a countdown that
 * turns into a card offering to call the taxi service or resend the pin. pollRunnable runs at view
 * creation and then ticks once a second on the fragment's Handler until the view is gone, reading
 * the flow's step and step time. A pin of acceptable length goes to the host's PinListener. Resend
 * asks the flow for a new pin and fades the card out.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.concurrent.TimeUnit;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.helpers.PhoneUtils;
import lime.taxi.key.lib.service.task.RegistrationFlow;

public class frmRegisterPinCode extends BaseFragment {

    @BindView(R.id.edPinCode)
    EditText edPinCode;
    @BindView(R.id.layPinCode)
    TextInputLayout layPinCode;
    @BindView(R.id.tvInfo1)
    TextView tvInfo1;
    @BindView(R.id.card_view2)
    View resendCard;

    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.btnOK)
    Button btnOK;
    @BindView(R.id.btnRecall)
    Button btnRecall;
    @BindView(R.id.btnResend)
    Button btnResend;

    public static frmRegisterPinCode newInstance()
    {
        return new frmRegisterPinCode();
    }

    public interface PinListener {
        void onPinEntered(String pin);
    }

    /**
     * No-op listener used while detached, so a late submit does nothing.
     */
    PinListener emptyListener = new PinListener() {
        @Override
        public void onPinEntered(String pin) {
        }
    };
    PinListener listener = emptyListener;


    @Override
    public void onDetach() {
        super.onDetach();
        listener = emptyListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PinListener or this cast throws ClassCastException.
        listener = (PinListener)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View composite = inflater.inflate(R.layout.frmregister_pincode,container,false);
        ButterKnife.bind(this,composite);

        edPinCode.setImeOptions(EditorInfo.IME_ACTION_GO);
        edPinCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitPin();
                    return true;
                }
                return false;
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPin();
            }
        });

        // Puts the normalized number into the info string, which is then parsed as HTML for
        // display.
        String phone = PhoneUtils.normalize(getService().getOrderState().loginState.getLoginFlow().getPhone());
        String msg1 = String.format(getActivity().getResources().getString(R.string.frmreg_pincode_info),phone);
        tvInfo1.setText(Html.fromHtml(msg1));

        //start polling every second for updating time
        pollRunnable.run();

        return composite;
    }

    @OnClick(R.id.btnRecall)
    public void onBtnRecallClick() {
        // Reports the recall, then opens the dialer with the configured taxi number; ACTION_DIAL
        // only pre-fills the dialer and does not place the call.
        getService().getAnalyticsReporter().reportRegistrationPinRecall();

        String taxiPhoneNumber = getService().getSettings().getCurrentConfig().getTaxiphone();
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + taxiPhoneNumber)));
    }

    @OnClick(R.id.btnResend)
    public void onBtnResendClick() {
        getService().getAnalyticsReporter().reportRegistrationPinResend();

        // The card is then faded out; the countdown returns only once a tick finds the card no
        // longer visible.
        getService().getOrderState().loginState.getLoginFlow().resendPin();
        hideResendCard();
    }

    Handler handler = new Handler();

    /**
     * Counts down to 30 s after the flow's step time; the first tick runs from onCreateView and
     * each tick schedules the next. For example, with the step time 12000 ms ago, deadline minus
     * now is 18000 and "00:18" is shown. At 1000 ms or less the timer hides and the resend card
     * appears. While the card is visible, or the step is not 3, the timer stays hidden.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here skips the repost, which ends the loop.
            if(isViewDestroyed()) return;

            RegistrationFlow flow = getService().getOrderState().loginState.getLoginFlow();
            //card shows waiting status only while flow state is awaiting pin
            if(resendCard.getVisibility()!=View.VISIBLE && flow.getStep()==3) {
                final long maxDifference = 30000;
                long stepTime = flow.getStepTime();
                long deadline = stepTime + maxDifference;
                long currentTime = System.currentTimeMillis();
                long difference = deadline-currentTime;
                if(difference>1000) {
                    // Shows whole minutes, then the seconds left over after them; for example,
                    // 90500 ms gives "01:30".
                    String displayTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(difference), TimeUnit.MILLISECONDS.toSeconds(difference) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difference)));
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(displayTime);
                } else {
                    tvTime.setVisibility(View.GONE);
                    //Timed out waiting for pin
                    showResendCard();
                }
            } else {
                tvTime.setVisibility(View.GONE);
            }
            // Reposts itself in every branch.
            handler.postDelayed(this,1000);
        }
    };

    @Override
    public void onDestroy() {
        // Clears pending ticks that still reference this fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Accepts 3 to 7 characters inclusive; otherwise it shows the error on the input layout and
     * sends nothing. A successful submit clears an earlier error.
     */
    private void submitPin() {
        String pin = edPinCode.getEditableText().toString();
        if(pin==null || pin.length()<3 || pin.length()>7) {
            layPinCode.setError(getString(R.string.frmregister_pincode_incorrectpincode));
            return;
        }
        layPinCode.setError(null);
        hideKeyboard(edPinCode);
        listener.onPinEntered(pin);
    }

    private void showResendCard() {
        resendCard.setVisibility(View.VISIBLE);
        // Made visible before the fade-in so the animation can be seen.
        Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.fade_in);
        resendCard.startAnimation(anim);
    }

    /**
     * Visibility becomes GONE only when the fade-out ends, so the poll still sees the card as
     * visible until then.
     */
    private void hideResendCard() {
        Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade can finish after the view is torn down, when resendCard is already null.
                if(isViewDestroyed()) return;
                resendCard.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resendCard.startAnimation(anim);
    }
}
