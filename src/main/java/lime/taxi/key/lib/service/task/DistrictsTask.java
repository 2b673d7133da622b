/*
 * Fetches the district list through OrderController's loadDistricts and stores it in districts.
 */
package lime.taxi.key.lib.service.task;

import java.util.List;

import lime.taxi.key.lib.service.OrderController;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;

public class DistrictsTask implements Runnable {


    /**
     * Null before run(), and null again after it when the controller returns no response.
     */
    public List<DistrictInfo> districts;

    public void run() {
        ParamRespDistricts response = OrderController.getInstance().loadDistricts();
        if (response != null) {
            districts = response.getDistrictList();
        } else {
            districts = null;
        }
    }
}
