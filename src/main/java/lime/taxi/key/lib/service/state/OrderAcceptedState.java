/*
 * Represents the state after the server cancels an order; entering it stops order tracking before
 * passing the info to the base class.
 */
package lime.taxi.key.lib.service.state;

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class OrderAcceptedState extends OrderStateBase {



	public OrderAcceptedState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public void setOrderInfo(ParamRespOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
		// Tracking stops before the base call, so no poll runs for an order the server has already
		// closed.
		getService().stopOrderTracking();

		super.setOrderInfo(orderInfo);
	}

}
