package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.web.RegisterCardSBRFResp;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;

/**
 * Keeps the card number, expiry month and year and security code until run() passes them with
 * cardResponse to registerCardSbrf. result is null until then.
 */
public class RegisterCardTask implements Runnable {
  public RegisterCardSBRFResp result;
  private ParamRespRegisterCard cardResponse;
  private String number;
  private String month;
  private String year;
  private String cvc;

  public RegisterCardTask(ParamRespRegisterCard cardResponse, String number, String month, String year, String cvc) {
    this.cardResponse = cardResponse;
    this.number = number;
    this.month = month;
    this.year = year;
    this.cvc = cvc;
  }

  @Override
  public void run() {
    result = OrderController.getInstance().registerCardSbrf(cardResponse, number, month, year, cvc);
  }
}
