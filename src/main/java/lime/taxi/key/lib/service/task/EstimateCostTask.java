package lime.taxi.key.lib.service.task;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.OrderController;

/**
 * Checks the order being composed with the server and waits for the answer. failed when there is
 * still no estimate for it.
 */
public class EstimateCostTask implements Runnable {
    public boolean failed;

    @Override
    public void run() {
        ComposingOrderData orderData = OrderController.getInstance().getOrderState().composing.getData();
        orderData.checkOrderParams();
        failed = orderData.getEstimCostInfo() == null;
    }
}
