/*
 * Task that creates an order through createAutoOrder. result stays null until run() finishes.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;

public class CreateOrderTask implements Runnable {
  public ParamRespCreateOrder result = null;
  private ComposingOrderData orderData;

  public CreateOrderTask(ComposingOrderData orderData) {
    this.orderData = orderData;
  }

  @Override
  public void run() {
    result = OrderController.getInstance().createAutoOrder(orderData);
  }
}
