package lime.taxi.key.lib.service.state;

import android.content.res.Resources;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;

public class AskPaymentState extends OrderState {

	protected AskPaymentState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public String getDescription() {
		Resources res = ClientApplication.getInstance().getResources();
		return res.getString(R.string.state_checktrip_askpayment_descr);
	}

	@Override
	public void onPayByCash() {
		// The cash payment call runs on its own thread so this method does not block.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getService().payByCash(AskPaymentState.this.orderInfo.getRefId());
			}
		}).start();
		// The move to tripStartedState (the trip check screen) happens at once and does not depend
		// on the payment result.
		stateMachine.tripStartedState.setOrderInfo(getOrderInfo());
	}

	@Override
	public void onPayByCardSuccess() {
		// A card payment success moves to tripFinishedState, the payment success screen, with the
		// same order info.
		stateMachine.tripFinishedState.setOrderInfo(getOrderInfo());
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		getService().notifyUser(1);
	}
}
