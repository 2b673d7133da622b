package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;

/**
 * Cancels the current order through cancelOrder; success is false until run() finishes.
 */
public class CancelOrderTask implements Runnable {
  public boolean success;

  @Override
  public void run() {
    success = OrderController.getInstance().cancelOrder(false);
  }
}
