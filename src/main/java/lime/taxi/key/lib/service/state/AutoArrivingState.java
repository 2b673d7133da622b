/*
 * Represents the state while the car is on its way. It keeps the last waiting value so that each
 * refresh with the same state restarts order tracking only when the waiting figure changes. The
 * description shows the scheduled time for a preliminary order, otherwise the waiting count or a
 * "now" text.
 */
package lime.taxi.key.lib.service.state;

import android.content.res.Resources;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.format.Formats;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class AutoArrivingState extends OrderState {

	/**
	 * This holds the waiting value from the previous order info. It is set on entry and after
	 * every refresh, so the comparison always spans one refresh.
	 */
	private int lastWaiting = 0;

	protected AutoArrivingState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public void setOrderInfo(ParamRespOrderInfo orderInfo) {
		super.setOrderInfo(orderInfo);

		// The user is notified here only when the server skipped the car confirm step, since
		// otherwise AutoConfirmState has already notified.
		if (orderInfo.getSkipFoundAutoConfirm())
			getService().notifyUser(1);

		lastWaiting = orderInfo.getAutoinfo().getWaiting();

		getService().loadOrderImage(this.orderInfo.getRefId(), null);
	}

	@Override
	public String getDescription() {
		Resources res = ClientApplication.getInstance().getResources();

		Formats formats = OrderController.getInstance().getSettings().getFormatters();
		if (orderInfo.getPredvar()) {
			return res.getString(R.string.state_autoarriving_predvar,
					formats.dateTimeFormat.format(orderInfo.getEndtime()));
		}

		int waiting = orderInfo.getAutoinfo().getWaiting();
		// A zero or negative waiting value shows the "now" text instead of a count.
		if (waiting <= 0)
			return res.getString(R.string.state_autoarriving_timenow);

		return res.getString(R.string.state_autoarriving_time, waiting);
	}

	@Override
	protected void onOrderRefreshed() {
		// For example, waiting 5 then 4 restarts tracking, while 4 then 4 does not.
		if (lastWaiting != orderInfo.getAutoinfo().getWaiting()) {
			getService().startOrderTracking();
		}
		lastWaiting = orderInfo.getAutoinfo().getWaiting();
	}

}
