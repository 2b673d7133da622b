/*
 * Base class for states that follow a live order. Entering stores and persists the info, makes the
 * state current and starts tracking. A status update either moves to a new state when the server
 * state code changed, or calls the onOrderRefreshed hook.
 */
package lime.taxi.key.lib.service.state;

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public abstract class OrderState extends OrderStateBase {
	protected OrderState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	public abstract String getDescription();

	@Override
	public void setOrderInfo(ParamRespOrderInfo orderInfo) {
		this.orderInfo = orderInfo;

		getService().getSettings().saveLastOrderData(orderInfo);
		notifyMachine();
		getService().startOrderTracking();
	}

	@Override
	public final void onOrderStatusChanged(ParamRespOrderInfo orderInfo) {

		// A null update abandons the order and opens a fresh draft.
		if (orderInfo == null) {
			stateMachine.composing.submitOrder(false);
			return;
		}

		// The old info must be non-null, which holds once setOrderInfo has run on entry.
		ParamRespOrderInfo oldInfo = this.orderInfo;
		this.orderInfo = orderInfo;

		if (oldInfo.getState() != this.orderInfo.getState()) {
			dispatchOrderStatus(orderInfo);
		} else {
			onOrderRefreshed();
		}

		getStateMachine().notifyOrderUpdated(orderInfo);
		getService().getSettings().saveLastOrderData(orderInfo);

	}

	/**
	 * Subclasses override this to react to updates that keep the same state code.
	 */
	protected void onOrderRefreshed() {}

	@Override
	public void onOrderCanceledByUser() {

		stateMachine.composing.submitOrder(false);
	}
}
