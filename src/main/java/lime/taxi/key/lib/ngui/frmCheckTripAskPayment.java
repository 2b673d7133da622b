/*
 * Payment screen after a trip, where the user pays by a saved card after a confirmation dialog or
 * confirms cash. A card is picked from a popup built from the stored card list, or a new one is
 * added. When the config's tip mode is not 0, tip buttons are built from its comma-separated
 * variants, and selectedTipIndex holds the 1-based choice sent with BindCardTask. Each resume runs
 * CardListTask, and its completion makes refreshPaymentLabel check that selectedCard is still
 * stored and redraw the payment row. Back sends the user to the home screen.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.ngui.helper.AlertDialogs;
import lime.taxi.key.lib.service.task.BindCardTask;
import lime.taxi.key.lib.service.task.CardListTask;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespPayCardBind;
import lime.taxi.taxiclient.webAPIv2.PayByCardInfo;

public class frmCheckTripAskPayment extends frmCheckTripBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateView(inflater, container);
        ButterKnife.bind(this, view);
        llPay.setVisibility(View.VISIBLE);

        ParamRespOrderInfo paramRespOrderInfo = getService().getOrderState().getOrderInfo();

        // The second line is error-coloured, so the "not chosen" hint from refreshPaymentLabel
        // reads as a warning.
        liPayType.setSecondLineTextColor(getResources().getColor(R.color.theme_text_color_error));
        liPayType.setOnClickListener(view1 -> showCardPicker());

        btnPay.setOnClickListener(view1 -> {
			// The cost without bonus is cut to a whole number for the report, so 149.9 is reported
			// as 149.
			getService().getAnalyticsReporter().reportPaymentCardSubmit((long) paramRespOrderInfo.getTripInfo().getCostWithoutBonus());
			confirmPayByCard();
		});
		btnPayCash.setOnClickListener(view1 -> {
			new android.support.v7.app.AlertDialog.Builder(getActivity())
					.setTitle(R.string.paycash_confirm_title)
					.setMessage(R.string.paycash_confirm_descr)
					.setPositiveButton(R.string.app_yes, (dialog, which) -> getService().getOrderState().onPayByCash())
					.setNegativeButton(R.string.app_no, null)
					.show();
		});

		PayByCardInfo payByCardInfo = getService().getSettings().getCurrentConfig().getPayByCardInfo();
		// Tip mode 0 hides tips. Mode 1 shows the variants as percentages, and any other mode
		// shows them as money.
		if (payByCardInfo != null && payByCardInfo.getTipMode() != 0) {
			try {
				llTips.setVisibility(View.VISIBLE);
				Formats fmt = getService().getSettings().getFormatters();
				boolean asPercent = payByCardInfo.getTipMode() == 1;
				List<String> tipsSource = new ArrayList<String>(Arrays.asList(payByCardInfo.getTipVariants().split(",")));
				// One button is added for each variant beyond the first two, each inserted before
				// the current last child, so five variants add three buttons.
				for (int i = 0; i < tipsSource.size() - 2; ++i) {
					TipButton tipButton = new TipButton(new ContextThemeWrapper(getActivity(), R.style.TipButton), null, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
					tipButton.setLayoutParams(params);
					llTipsList.addView(tipButton, llTipsList.getChildCount() - 1, params);
				}
				Float tip = null;
				if (getService().getOrderState().getOrderInfo().getTip() != null)
					tip = Float.valueOf(getService().getOrderState().getOrderInfo().getTip());
				// Child i shows variant i and is tagged i + 1, the 1-based tip index that
				// BindCardTask receives.
				for (int i = 0; i < llTipsList.getChildCount(); ++i) {
					TipButton tipButton = (TipButton)llTipsList.getChildAt(i);
					String tipString = tipsSource.get(i);
					BigDecimal tipDecimal = new BigDecimal(tipString);
					// In percent mode "10" becomes 0.1 before the percent formatter; otherwise the
					// value goes through the money converter.
					String value = asPercent ? fmt.percentFormat.format(tipDecimal.divide(new BigDecimal(100))) : fmt.converter.format(tipDecimal);
					tipButton.setText(value);
					tipButton.setTag(i + 1);
					tipButton.setOnClickListener(tipClickListener);
					// The order's saved tip selects the first variant equal to it within 0.0001.
					// With tip 15 and variants "0,10,15" the index becomes 3.
					if (tip != null && Math.abs(tip - Float.valueOf(tipString)) < 0.0001f)
						selectedTipIndex = tipsSource.indexOf(tipString) + 1;
				}
				// With no saved tip or no match, the default index 1 marks the first button.
				TipButton selectedTipButton = (TipButton)llTipsList.getChildAt(selectedTipIndex - 1);
				selectedTipButton.setIsButtonSelected(true);
				selectedTipButton.setPressed(true);
			} catch (NumberFormatException e) {
				logger.logError("tipsFormat", e);
				llTips.setVisibility(View.GONE);
			}
		} else {
			llTips.setVisibility(View.GONE);
		}

		// Starts from the card the order names, and refreshPaymentLabel later clears it if the
		// stored list no longer has that card.
		selectedCard = findCardById(paramRespOrderInfo.getBindingid());

        return view;
	}

	/**
	 * Linear search by binding id that returns null when no stored card matches, including for a
	 * null id.
	 */
	private CardBindInfo findCardById(String bindingId) {
		for (CardBindInfo cardBindInfo : getService().getSettings().getListCardBinds()) {
			if (cardBindInfo.getBindingId().equals(bindingId))
				return cardBindInfo;
		}
		return null;
	}

	@Override
	public String getTitle() {
		return getString(R.string.frmchecktripaskpayment_title);
	}

    private void showCardPicker()
    {
        PaymentListItems.PaymentMenuBuilder menuBuilder = new PaymentListItems.PaymentMenuBuilder(getActivity());
        // Picking a card makes it current, saves it as the last card used and updates the label.
        menuBuilder.addCardItems(getService().getSettings().getListCardBinds(), cardBindInfo -> {
            selectedCard = cardBindInfo;
            saveLastCard(cardBindInfo);
            refreshPaymentLabel();
        });
        menuBuilder.addAddCardItem(item -> {
            // The add-card entry opens RegisterCardFragment's confirmation dialog.
            RegisterCardFragment.showConfirmDialog(this);
            return true;
        });
        // The popup is anchored to the payment row, aligned right, with card icons shown.
        android.support.v7.view.menu.MenuPopupHelper popupMenu = new android.support.v7.view.menu.MenuPopupHelper(getActivity(), menuBuilder.getMenu(), liPayType);
        popupMenu.setGravity(Gravity.RIGHT);
        popupMenu.setForceShowIcon(true);
        popupMenu.show();
    }

	private void saveLastCard(CardBindInfo cardBindInfo) {
		Settings settings = getService().getSettings();
		UserInfo ui = settings.getUserInfo();
		ui.setLastCardUsed(cardBindInfo);
		settings.setAndSaveUserInfo(ui);
	}

	private void confirmPayByCard() {
		// With a card, payment starts only after confirmation and sends its binding id and the
		// current tip index. Without one, the label is refreshed to prompt a choice.
		if (selectedCard != null) {
			new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.paycard_confirm_title)
                    .setMessage(R.string.paycard_confirm_message)
                    .setPositiveButton(R.string.paycard_confirm_ok, (dialog, which) -> runWithProgress(new BindCardTask(selectedCard.getBindingId(), selectedTipIndex)))
                    .setNegativeButton(R.string.app_cancel, null)
                    .show();
		} else {
			refreshPaymentLabel();
		}
	}

    protected void refreshPaymentLabel() {
        ParamRespOrderInfo paramRespOrderInfo = getService().getOrderState().getOrderInfo();
		if (selectedCard != null) {
			boolean containsCard = false;
			// The selected card is matched against the stored list by binding id. If it is gone,
			// both the field and the saved last card are cleared.
			for (CardBindInfo cardBindInfo : getService().getSettings().getListCardBinds()) {
				if (selectedCard.getBindingId().equals(cardBindInfo.getBindingId())) {
					containsCard = true;
				}
			}
			if (!containsCard) {
				saveLastCard(null);
				selectedCard = null;
			}
		}
        if (selectedCard != null) {
            // The second line is emptied so no "not chosen" hint stays under a chosen card.
            PaymentListItems.bindCardItem(liPayType, selectedCard, null);
            liPayType.setSecondLine("");
        } else {
            liPayType.setFirstLine(getString(R.string.frmchecktripaskpayment_choosecard));
            liPayType.setSecondLine(getString(R.string.frmchecktripaskpayment_notchoosed));
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// The card list is fetched on every resume, and its completion in onTaskDone refreshes the
		// label.
		runWithProgress(new CardListTask());
	}

	@Override
	public boolean onBackPressed2() {
		// Back opens the home screen in a new task instead of leaving this payment screen.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		return true;
	}

	@Override
	public void onTaskDone(int requestCode, Runnable task) {
		if (task instanceof BindCardTask) {
			BindCardTask bct = (BindCardTask) task;
			handleBindResult(bct.result);
		}
		if (task instanceof CardListTask) {
			refreshPaymentLabel();
		}
		super.onTaskDone(requestCode, task);
	}

	private void handleBindResult(ParamRespPayCardBind result) {
		// A success value of 0 means the bind went through, and nothing more is shown here.
		boolean isBindCardOk = result != null && result.success == 0;
		if (isBindCardOk)
			return;
		// A missing result gives the common error text. With no server message it gives the
		// bank-rejection text, and otherwise the server's own text.
		String errorMsg = result == null ? getString(R.string.app_error_common) : result.errorMessage == null ? getString(R.string.frmchecktripaskpayment_rejectbybank_msg) : result.errorMessage;
		AlertDialogs.showError(getContext(), errorMsg);
		refreshPaymentLabel();
		// A failed bind is also reported.
		getService().getAnalyticsReporter().reportPaymentCardFail();
	}

	/**
	 * 1-based position of the chosen tip button, matching the tags set in onCreateView.
	 */
	int selectedTipIndex = 1;
	/**
	 * null means no card is chosen, and confirmPayByCard then only refreshes the label.
	 */
	CardBindInfo selectedCard = null;

	/**
	 * Only one tip button stays selected: all are cleared before the tapped one is marked and its
	 * tag is read.
	 */
	private View.OnClickListener tipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			for (int i = 0; i < llTipsList.getChildCount(); ++i) {
				TipButton tipButton = (TipButton)llTipsList.getChildAt(i);
				tipButton.setIsButtonSelected(false);
				tipButton.setPressed(false);
			}
			TipButton tipButton = (TipButton) view;
			tipButton.setIsButtonSelected(true);
			tipButton.setPressed(true);
			selectedTipIndex = (Integer) tipButton.getTag();
		}
	};

	@BindView(R.id.liPayType)
	ListItemWidget liPayType;
	@BindView(R.id.btnPay)
	Button btnPay;
	@BindView(R.id.btnPayCash)
	Button btnPayCash;
	@BindView(R.id.llPay)
	LinearLayout llPay;
	@BindView(R.id.llTips)
	LinearLayout llTips;
	@BindView(R.id.llTipsList)
	LinearLayout llTipsList;
}
