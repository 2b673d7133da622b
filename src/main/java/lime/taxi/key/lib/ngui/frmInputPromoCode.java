/*
 * Lets the user type a promo code, sends it to the server, and shows the server's answer. On first
 * creation, any promo code stored in settings fills the field and is then cleared from settings.
 * The OK button and the keyboard's Go action both lead to submitPromoCode. That method checks the
 * input, then runs a StringRequestTask with the trimmed, uppercased code. When the finished task
 * comes back through onTaskFinished, showResult shows either a success dialog that closes the
 * activity or an error dialog.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.task.StringRequestTask;
import lime.taxi.taxiclient.webAPIv2.BonusInfoRef;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public class frmInputPromoCode extends BaseActivity {

	@BindView(R.id.edPromoCode)
	EditText edPromoCode;

	@BindView(R.id.layPromoCode)
	TextInputLayout layPromoCode;

	@BindView(R.id.btnOK)
	Button btnOK;

	@BindView(R.id.btnCancel)
	Button btnCancel;

	@BindView(R.id.tvRegisterPromoCodeInfo)
	TextView tvRegisterPromoCodeInfo;

	@BindView(R.id.tvTitle)
	TextView tvTitle;

	OrderController orderController = OrderController.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frminputpromocode);
		ButterKnife.bind(this);

		// Go is set as the keyboard action so the listener below can treat it as a submit; any
		// other action returns false and gets the default handling.
		edPromoCode.setImeOptions(EditorInfo.IME_ACTION_GO);
		edPromoCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					submitPromoCode();
					return true;
				}
				return false;
			}
		});

		// This runs only on a fresh start, not on recreation. The stored code is read and then set
		// to null so it fills the field at most once. The cursor is moved to the end of the
		// prefilled text.
		if (savedInstanceState == null) {
			final String promoCode = getServiceManager().getSettings().getPromoCode();
			getServiceManager().getSettings().setPromoCode(null);
			if (!TextUtils.isEmpty(promoCode)) {
				edPromoCode.setText(promoCode.toUpperCase());
				edPromoCode.setSelection(edPromoCode.length());
			}
		}

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPromoCode();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		BonusInfoRef bonusInfo = null;
		// With no bonus info in the current config, both texts keep whatever the layout gives
		// them. The server strings are rendered as HTML.
		if((bonusInfo = orderController.getSettings().getCurrentConfig().getBonusInfoRef()) != null) {
			tvRegisterPromoCodeInfo.setText(Html.fromHtml(bonusInfo.getRefBonusFriendInfo()));
			tvTitle.setText(Html.fromHtml(bonusInfo.getRefBonusInviteInfoSubj()));
		}

	}

	private void submitPromoCode() {
		// The stored code is cleared and saved before validation, so a rejected entry also clears
		// it.
		getServiceManager().getSettings().setPromoCode(null);
		getServiceManager().getSettings().savePromoSettings();
		final String promoCode = edPromoCode.getText().toString();
		// Length is counted after trimming, so " ab " (2 characters) is rejected while " abc1 "
		// passes and is sent as "ABC1".
		if (promoCode == null || promoCode.trim().length() < 3) {
			layPromoCode.setError(getString(R.string.frminputpromocode_incorrectpromocode));
			return;
		}
		// Clears an error left by an earlier rejected attempt.
		layPromoCode.setError(null);
		hideKeyboard(edPromoCode);
		final String code = promoCode.trim().toUpperCase();
		execute(new StringRequestTask(code));
	}

	void showResult(ParamRespSucces response) {
		// On success the server message is used, or a default string when it is empty, and
		// pressing OK closes the form. On failure the form stays open so the user can correct the
		// code and try again.
		if (response.isSuccess()) {
			final String message = response.getMsg();
			final String dlgMsg = TextUtils.isEmpty(message) ? getString(R.string.frminputpromocode_registeredsuccessful) : message;
			new AlertDialog.Builder(this).
					setTitle(this.getString(R.string.frminputpromocode_registeredsucessful_title)).
					setMessage(dlgMsg).
					setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).
					show();
		} else {
			AlertDialogs.showError(this, response.getMsg());
		}
	}

	@Override
	public void onTaskFinished(int taskId, Runnable task) {
		// Results from other task types are ignored here. The response is read from the finished
		// task itself.
		if (task instanceof StringRequestTask) {
			StringRequestTask requestTask = (StringRequestTask)task;
			showResult(requestTask.response);
		}
	}

}
