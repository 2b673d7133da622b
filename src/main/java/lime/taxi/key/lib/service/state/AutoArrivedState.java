/*
 * Represents the order state once the car has arrived. Taking new order info stores it through
 * OrderState, posts a sticky arrival event and notifies the user. The description fills in the car
 * color, model and number.
 */
package lime.taxi.key.lib.service.state;

import android.content.res.Resources;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class AutoArrivedState extends OrderState {

	protected AutoArrivedState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public void setOrderInfo(ParamRespOrderInfo orderInfo) {
		super.setOrderInfo(orderInfo);
		// Being sticky, the event is kept by the default EventBus, so subscribers that register
		// later still receive the most recent arrival.
		de.greenrobot.event.EventBus.getDefault().postSticky(new AutoArrivedEvent());
		getService().notifyUser(1);
	}

	@Override
	public String getDescription() {
		Resources res = ClientApplication.getInstance().getResources();

		AutoInfo info = orderInfo.getAutoinfo();

		return res.getString(R.string.state_autoarrived_descr,
				info.getAuto_color(), info.getAuto_model(), info.getAuto_number());
	}

	/**
	 * This is a marker event with no fields; receivers react to its type alone.
	 */
	public static class AutoArrivedEvent {}
}
