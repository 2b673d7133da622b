/*
 * Serves as the base state of the client order state machine. Each state holds the shared
 * AppStateManager and becomes current through notifyMachine. Event handlers the subclass does not
 * override log a warning instead of changing anything. dispatchOrderStatus maps a server order
 * state code to the matching state object, and that object's setOrderInfo performs the move.
 */
package lime.taxi.key.lib.service.state;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;

public class ApplicationState {
	/**
	 * This is the shared error logger singleton; reportInvalidTransition writes its warnings
	 * through it.
	 */
	lime.taxi.key.lib.helpers.ErrorLogger logger = lime.taxi.key.lib.helpers.ErrorLogger.getInstance();
	AppStateManager stateMachine;

	protected ApplicationState(AppStateManager stateMachine) {
		this.stateMachine = stateMachine;
	}

	/**
	 * This makes this object the machine's current state. The subclasses call it from setOrderInfo
	 * and returnToStart.
	 */
	public final void notifyMachine() { getStateMachine().changeState(this); }

	/**
	 * Starting always routes through the restoring state, and stopping through the stopped state,
	 * whatever state is current.
	 */
	public void onStart() {
		stateMachine.restoringState.returnToStart();
	}

	public void onStop() {
		stateMachine.stoppedState.returnToStart();
	}

	public void onDistrictChanged(DistrictInfo districtInfo) {
		reportInvalidTransition("districtChanged not handled by state class");
	}

	public void onRegisterPin(String login, String pin) {
		reportInvalidTransition("registerPin not handled by state class");
	}

	public void onOrderStatusChanged(ParamRespOrderInfo orderInfo) {
		reportInvalidTransition("orderStatusChangedOnServer not handled by state class");
	}

	public void onTrackDataReceived(ParamRespTrackData trackData) {
		reportInvalidTransition("trackDataReceived not handled by state class");
	}

	public void onCreatingOrderSuccess(ParamRespOrderInfo orderInfo) {
		reportInvalidTransition("creatingOrderOnServerSuccess not handled by state class");
	}

	public void onNewOrder(boolean isQuickOrder) {
		reportInvalidTransition("newOrder not handled by state class");
	}

	public void onOrderCanceledByUser() {
		reportInvalidTransition("orderCanceledByUser not handled by state class");
	}

	public void onPayByCash() {
		reportInvalidTransition("payByCash not handled by state class");
	}

	public void onPayByCardSuccess() {
		reportInvalidTransition("payByCardOnServerSuccess not handled by state class");
	}

	/**
	 * Refresh and leave are silent no-ops by default, unlike the other handlers, which log an
	 * invalid transition.
	 */
	public void onRefresh() {}



	public void onLeave() {}

	public void onRestoreState() {
		reportInvalidTransition("restoreState not handled by state class");
	}

	public void onConfirmAuto() {
		reportInvalidTransition("confirmAuto not handled by state class");
	}


	public void reportInvalidTransition(String message) {
		// The state name comes from toString, so the log shows the simple class name.
		logger.warn("Invalid Transition in state " + toString() + " message: " + message);
	}

	public AppStateManager getStateMachine() {
		return stateMachine;
	}

	OrderController getService() {
		return OrderController.getInstance();
	}

	// moves the state machine to the state matching the server's order state
	protected void dispatchOrderStatus(ParamRespOrderInfo orderInfo) {
		// Codes 3 and 8 both lead to the arriving state. Codes 6 and 61 also report Order Trip
		// Finished with the trip cost cast to long, and 7 reports a server cancel. Any code not
		// listed starts a fresh order draft instead of a move.
		switch (orderInfo.getState()) {
			case 1:
				stateMachine.searchingAutoState.setOrderInfo(orderInfo);
				break;
			case 2:
				stateMachine.autoConfirmState.setOrderInfo(orderInfo);
				break;
			case 3:
			case 8:
				stateMachine.autoArrivingState.setOrderInfo(orderInfo);
				break;
			case 4:
				stateMachine.autoArrivedState.setOrderInfo(orderInfo);
				break;
			case 5:
				stateMachine.trackState.setOrderInfo(orderInfo);
				break;
			case 6:
				stateMachine.tripStartedState.setOrderInfo(orderInfo);
				getService().getAnalyticsReporter().reportOrderTripFinished((long) orderInfo.getTripInfo().getCost());
				break;
			case 7:
				stateMachine.orderAcceptedState.setOrderInfo(orderInfo);
				getService().getAnalyticsReporter().reportOrderCancelByServer();
				break;
			case 63:
				stateMachine.tripFinishedState.setOrderInfo(orderInfo);
				break;
			case 61:
				stateMachine.askPaymentState.setOrderInfo(orderInfo);
				getService().getAnalyticsReporter().reportOrderTripFinished((long) orderInfo.getTripInfo().getCost());
				break;
			default:
				stateMachine.composing.submitOrder(false);
				break;
		}
	}

	@Override
	public String toString() {
		// The simple class name has any "ApplicationState_" text removed, so a class named
		// ApplicationState_Foo shows as "Foo", and AutoArrivedState stays unchanged.
		return this.getClass().getSimpleName().replace("ApplicationState_", "");
	}
}
