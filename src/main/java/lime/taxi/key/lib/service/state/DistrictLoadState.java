/*
 * Loads the district list on the service executor each time this state is entered, and clears the
 * list both on entry and on leaving. Choosing a district is handed to loginState.selectDistrict.
 */
package lime.taxi.key.lib.service.state;

import java.util.List;

import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;

public class DistrictLoadState extends ApplicationState {
  /**
   * Volatile because loadDistrictsTask writes it on an executor thread and getDistricts reads it
   * elsewhere. It stays null until a load finishes, and also when loadDistricts returns null.
   */
  private volatile List<DistrictInfo> districts = null;


  public DistrictLoadState(AppStateManager stateMachine) {
    super(stateMachine);
  }

  @Override
  public void onDistrictChanged(DistrictInfo newConfigParams) {
    stateMachine.loginState.selectDistrict(newConfigParams);
  }


  Runnable loadDistrictsTask = new Runnable() {

    @Override
    public void run() {
      logger.init();
      ParamRespDistricts res = getService().loadDistricts();
      if (res != null) districts = res.getDistrictList();
      else districts = null;

      logger.info("mReadConfListRunnable res=" + districts);
    }
  };

  public void returnToStart() {
    notifyMachine();
  }

  @Override
  public void onRefresh() {
    logger.init();
    // Cleared before super.onRefresh and before the load is queued, so readers never see the
    // previous entry's list.
    districts = null;
    super.onRefresh();
    getService().getExecutor().execute(loadDistrictsTask);
    getService().getAnalyticsReporter().reportFirstRun();
  }

  @Override
  public void onLeave() {
    logger.init();
    districts = null;
  }

  public List<DistrictInfo> getDistricts() {
    return districts;
  }
}
