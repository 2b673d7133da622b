/*
 * Task that charges a bound card for the given amount through payByCard. result stays null until
 * run() finishes.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespPayCardBind;

public class BindCardTask implements Runnable {
  private final String cardId;
  private final int amount;
  public ParamRespPayCardBind result;

  public BindCardTask(String cardId, int amount) {
    this.cardId = cardId;
    this.amount = amount;
  }

  @Override
  public void run() {
    result = OrderController.getInstance().payByCard(cardId, amount);
  }
}
