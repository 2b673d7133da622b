/*
 * Task that stores the outcome of approveOrder in result.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;

public class FloatFlagTask implements Runnable {
  public boolean result;

  @Override
  public void run() {
    result = OrderController.getInstance().approveOrder();
  }
}
