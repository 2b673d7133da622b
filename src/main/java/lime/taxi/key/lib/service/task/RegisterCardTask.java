package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.web.RegisterCardSBRFResp;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;

/**
 * Keeps the card number, expiry, holder and code until run() passes them with cardResponse to
 * registerCardSbrf. result is null until then.
 */
public class RegisterCardTask implements Runnable {
  public RegisterCardSBRFResp result;
  private ParamRespRegisterCard cardResponse;
  private String number;
  private String expiry;
  private String holder;
  private String code;

  public RegisterCardTask(ParamRespRegisterCard cardResponse, String number, String expiry, String holder, String code) {
    this.cardResponse = cardResponse;
    this.number = number;
    this.expiry = expiry;
    this.holder = holder;
    this.code = code;
  }

  @Override
  public void run() {
    result = OrderController.getInstance().registerCardSbrf(cardResponse, number, expiry, holder, code);
  }
}
