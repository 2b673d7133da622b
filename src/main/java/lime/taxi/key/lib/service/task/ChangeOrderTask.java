package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

/**
 * Switches the current order to its alternate option; response stays null when the call fails.
 */
public class ChangeOrderTask implements Runnable {
  public ParamRespSucces response;

  @Override
  public void run() {
    response = OrderController.getInstance().switchToAlternate();
  }
}
