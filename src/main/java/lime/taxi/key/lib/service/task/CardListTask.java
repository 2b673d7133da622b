/*
 * Task that reads the card binds from settings and the bind list from readCardBinds. Both fields
 * stay null until run() finishes.
 */
package lime.taxi.key.lib.service.task;

import java.util.List;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;

public class CardListTask implements Runnable {
  public List<CardBindInfo> cardBinds;
  public List<CardBindInfo> bindList;

  @Override
  public void run() {
    cardBinds = OrderController.getInstance().getSettings().getListCardBinds();
    bindList = OrderController.getInstance().readCardBinds();
  }
}
