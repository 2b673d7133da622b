/*
 * Represents the trip check state: entering stops tracking and updates trip history with the new
 * info before storing it through the base class.
 */
package lime.taxi.key.lib.service.state;

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class TripStartedState extends OrderStateBase {

	public TripStartedState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public void setOrderInfo(ParamRespOrderInfo orderInfo) {
		// The history update uses the incoming info, before the base class stores it as this
		// state's info.
		getService().stopOrderTracking();
		getService().updateTripHistory(orderInfo);

		super.setOrderInfo(orderInfo);
	}
}
