/*
 * Runs OrderController's registerCard off the calling thread and keeps the server's answer in
 * cardResponse for whoever reads the task afterwards.
 */
package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;

/**
 * cardResponse stays null until run() has finished.
 */
public class StartCardRegistrationTask implements Runnable {

    public ParamRespRegisterCard cardResponse;

    public void run() {
        cardResponse = OrderController.getInstance().registerCard();
    }
}
