/*
 * Represents the state when a car has been found and the user must confirm it. Entering notifies
 * the user with code 5 and loads the order image. Confirming moves to the arriving state with the
 * same order info and reports the confirmation.
 */
package lime.taxi.key.lib.service.state;

import android.content.res.Resources;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class AutoConfirmState extends OrderState {

	public AutoConfirmState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public void onConfirmAuto() {
		// The move comes first, so the state is already arriving when the confirm event is
		// reported.
		stateMachine.autoArrivingState.setOrderInfo(orderInfo);
		getService().getAnalyticsReporter().reportOrderCarConfirm();
	}

	@Override
	public void setOrderInfo(ParamRespOrderInfo orderInfo) {
		super.setOrderInfo(orderInfo);
		getService().notifyUser(5);

		getService().loadOrderImage(this.orderInfo.getRefId(), null);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Order Car Found is reported on every refresh of this state, not once per order.
		getService().getAnalyticsReporter().reportOrderCarFound();
	}

	@Override
	public String getDescription() {
		Resources res = ClientApplication.getInstance().getResources();
		return res.getString(R.string.state_autoconfirm_descr);
	}


}
