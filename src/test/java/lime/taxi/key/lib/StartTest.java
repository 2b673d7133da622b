package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import lime.taxi.key.lib.ngui.FirstRunActivity;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.service.OrderController;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnTheDistrictChoice() {
        run.launch(frmTop.class);

        assertEquals(FirstRunActivity.class, run.current().getClass());
        assertEquals(OrderController.getInstance().getOrderState().districtState,
                OrderController.getInstance().getOrderState().getCurrentState());
    }
}
