/*
 * Task that creates an order from the composed data and then sends client info. result stays null
 * until run() finishes.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;

public class CreateOrderRefreshTask implements Runnable {
  public ParamRespCreateOrder result;
  private ComposingOrderData orderData;

  public CreateOrderRefreshTask(ComposingOrderData orderData) {
    this.orderData = orderData;
  }

  @Override
  public void run() {
    result = OrderController.getInstance().createOrder(orderData);
    // Runs after createOrder whatever result it returns.
    OrderController.getInstance().sendClientInfo();
  }
}
