package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

/**
 * run() sends orderChange through changeOrder and keeps the response in result, which is null
 * until then.
 */
public class OrderChangeTask implements Runnable {
  private final ParamReqOrderChange orderChange;
  public ParamRespSucces result;

  public OrderChangeTask(ParamReqOrderChange orderChange) {
    this.orderChange = orderChange;
  }

  @Override
  public void run() {
    result = OrderController.getInstance().changeOrder(orderChange);
  }
}
