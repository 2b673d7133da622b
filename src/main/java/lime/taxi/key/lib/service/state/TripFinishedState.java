/*
 * Represents the payment success state: it reuses the trip check behavior and reports the cost
 * without bonus on each refresh.
 */
package lime.taxi.key.lib.service.state;

public class TripFinishedState extends TripStartedState {

	public TripFinishedState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// The cost is cast to long and sent with Payment Card Success, and a negative result is
		// clamped to 0 by the reporter.
		getService().getAnalyticsReporter().reportPaymentCardSuccess((long) getOrderInfo().getTripInfo().getCostWithoutBonus());
	}
}
