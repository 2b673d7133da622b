/*
 * Restores the state at app start from saved settings. Missing config or user info leads to the
 * district state. A saved order is resumed through dispatchOrderStatus unless it is too old or has
 * code 71, and otherwise a fresh draft is opened.
 */
package lime.taxi.key.lib.service.state;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class RestoringState extends ApplicationState {

	public RestoringState(AppStateManager stateMachine) {
		super(stateMachine);

	}
	/**
	 * Stops any order tracking and makes restoring the current state. ApplicationState.onStart
	 * calls this.
	 */
	protected void returnToStart() {
		getService().stopOrderTracking();
		notifyMachine();
	}

	@Override
	public void onRestoreState() {
		logger.init();
		Settings settings = getService().getSettings();
		settings.readAllSettingsFromPersistent();

		if (settings.getCurrentConfig() == Settings.NullConfig) {
			stateMachine.districtState.returnToStart();
			return;
		}

		if (settings.getUserInfo() == Settings.NullUserInfo) {
			stateMachine.districtState.returnToStart();
			return;
		}

		ParamRespOrderInfo orderInfo = settings.readLastSavedOrderData();
		if (orderInfo != null) {
			boolean inactivityTooLong = false;
			Long timeStamp = settings.getLastUserActivityTS();

			// Without a saved activity timestamp, the order is never treated as timed out.
			if (timeStamp != null) {
				inactivityTooLong = ((System.currentTimeMillis() - timeStamp) > Settings.TIMEOUT_RUNAPP_LOSTSTATEEXECUTINGONSERVER);
			}
			logger.info("inactivityTooLong = " + inactivityTooLong);

			// The && binds first, so a preliminary order survives long inactivity, while code 71
			// always starts a fresh draft.
			if (!orderInfo.getPredvar() && inactivityTooLong || orderInfo.getState() == 71) {
				stateMachine.composing.submitOrder(false);
			} else {
				dispatchOrderStatus(orderInfo);
			}
		} else {
			stateMachine.composing.submitOrder(false);
		}
	}
}
