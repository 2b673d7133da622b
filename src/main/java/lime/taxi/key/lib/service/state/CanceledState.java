package lime.taxi.key.lib.service.state;

/**
 * The app's run is cancelled: the server refused the protocol version. Held as
 * AppStateManager.stoppedState, which every onStop leads to; the app only leaves it through onStart.
 */
public class CanceledState extends ApplicationState {

	public CanceledState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	protected void returnToStart() {
		getService().stopOrderTracking();
		notifyMachine();
	}
}
