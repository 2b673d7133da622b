/*
 * Base for states that carry an order: it holds the order data and sends a request for a new order
 * to composing.submitOrder.
 */
package lime.taxi.key.lib.service.state;

import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public abstract class OrderStateBase extends ApplicationState {
  protected ParamRespOrderInfo orderInfo;

  protected OrderStateBase(AppStateManager stateMachine) {
    super(stateMachine);
  }

  @Override
  public void onNewOrder(boolean waitingOrder) {
    stateMachine.composing.submitOrder(waitingOrder);
  }

  public ParamRespOrderInfo getOrderInfo() {
    return orderInfo;
  }

  /**
   * Stores the data, then clears the saved last-order data with saveLastOrderData(null), and only
   * then calls notifyMachine.
   */
  public void setOrderInfo(ParamRespOrderInfo orderInfo) {
    this.orderInfo = orderInfo;
    getService().getSettings().saveLastOrderData(null);
    notifyMachine();
  }
}
