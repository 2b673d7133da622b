/*
 * Represents the state for composing a new order draft. submitOrder makes this the current state
 * and either keeps the draft for a repeat of the nearest-car order or builds a fresh draft from
 * the user's payment type and any pending addresses. It then starts the async parameter check and
 * tells the service. When the server confirms creation, the response is dispatched to the matching
 * order state.
 */
package lime.taxi.key.lib.service.state;

import java.util.List;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class ComposingOrderState extends ApplicationState {

	private ComposingOrderData composingOrder = new ComposingOrderData();
	private boolean submitted = false;

	public ComposingOrderState(AppStateManager stateMachine) {
		super(stateMachine);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		getService().getAnalyticsReporter().reportOrderNew();
	}

	@Override
	public void onNewOrder(boolean isNearest) { submitOrder(isNearest); }

	public void submitOrder(boolean isNearest) {
		// Tracking is stopped and the saved last order is cleared before this becomes current, so
		// a restart does not restore the old order.
		getService().stopOrderTracking();
		getService().getSettings().saveLastOrderData(null);

		notifyMachine();

		// The nearest path keeps the existing draft and only renews its refId, marking it
		// submitted. The other path replaces the whole draft.
		if (isNearest) {
			updateRefId();
			setSubmitted(true);
		} else {
			composingOrder = new ComposingOrderData();
			composingOrder.setPaymentType(getService().getSettings().getUserInfo().getPaymentType());

			if (getService().getSettings().getAddressListRefererCreateOrder().size() > 0) {
				List<Address> addrList = getService().getSettings().getAddressListRefererCreateOrder();
				for (Address address : addrList) {
					// Each address fills an ident by position: the first address goes to
					// getNthIdent(1), the second to getNthIdent(2). Since indexOf finds the first
					// match, equal addresses share the first one's ident.
					composingOrder.setAddressByIdent(address, composingOrder.getNthIdent(addrList.indexOf(address) + 1));
				}
				// Clearing the shared list means the pending addresses fill only one draft.
				addrList.clear();
			}
		}
		composingOrder.checkOrderParamsAsync();
		getService().notifyOrderChanged();

		getService().sendClientInfo();

	}

	@Override
	public void onDistrictChanged(DistrictInfo info) {
		// District changes are handled by the login state rather than here.
		stateMachine.loginState.selectDistrict(info);
	}


	public ComposingOrderData getData() {
		return composingOrder;
	}

	public void updateRefId() {
		composingOrder.updateRefId();
	}

	@Override
	public void onCreatingOrderSuccess(ParamRespOrderInfo orderInfoResp) {
		// The trip is saved to history first. A null response falls back to searchingAutoState, built
		// from the draft with state 1.
		getService().saveTripToHistory(composingOrder);

		if (orderInfoResp == null) {
			stateMachine.searchingAutoState.setOrderInfo(composingOrder.asParamRespOrderInfo(1));
		} else {
			// With a non-null response, the state moves by the server's state code, then the
			// machine is notified and the response is saved as the last order.
			dispatchOrderStatus(orderInfoResp);
			getStateMachine().notifyOrderUpdated(orderInfoResp);
			getService().getSettings().saveLastOrderData(orderInfoResp);
		}
	}

	public boolean isSubmitted() { return submitted; }

	public void setSubmitted(boolean submitted) { this.submitted = submitted; }


}
