package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;

/**
 * Polls the current order once and applies the answer to the order state.
 */
public class RefreshOrderTask implements Runnable {

  @Override
  public void run() {
    OrderController.getInstance().runOrderUpdateNow();
  }
}
