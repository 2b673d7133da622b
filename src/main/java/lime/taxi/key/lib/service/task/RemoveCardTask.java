/*
 * Task that deletes a card binding by its bindingId. result stays null until run() finishes.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public class RemoveCardTask implements Runnable {
  public final CardBindInfo cardBind;
  public ParamRespSucces result;

  public RemoveCardTask(CardBindInfo cardBind) {
    this.cardBind = cardBind;
  }

  @Override
  public void run() {
    // cardBind must be non-null here, because getBindingId is called on it directly.
    result = OrderController.getInstance().deleteCardBind(cardBind.getBindingId());
  }
}
