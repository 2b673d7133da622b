package lime.taxi.key.lib.service.state;

import java.util.List;

import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;

public class DistrictLoadState extends ApplicationState {
  private ErrorLogger logger4 = ErrorLogger.getInstance();
  private volatile List<DistrictInfo> districts = null;


  public DistrictLoadState(AppStateManager stateMachine) {
    super(stateMachine);
  }

  @Override
  public void onDistrictChanged(DistrictInfo newConfigParams) {
    stateMachine.loginState.selectDistrict(newConfigParams);
  }


  /**
   * Runs on the service executor. When the load returns nothing, districts is set to null, so
   * getDistricts() stays null until a list arrives.
   */
  Runnable loadDistrictsTask = new Runnable() {

    @Override
    public void run() {
      logger4.init();
      ParamRespDistricts res = getService().loadDistricts();
      if (res != null) districts = res.getDistrictList();
      else districts = null;

      logger4.info("mReadConfListRunnable res=" + districts);
    }
  };

  public void returnToStart() {
    notifyMachine();
  }

  @Override
  public void onRefresh() {
    logger4.init();
    // Cleared before the load is queued, so callers see null rather than the previous list while
    // loading.
    districts = null;
    super.onRefresh();
    getService().getExecutor().execute(loadDistrictsTask);
    getService().getAnalyticsReporter().reportFirstRun();
  }

  @Override
  public void onLeave() {
    logger4.init();
    // Dropping the list on leave means the next entry starts from null.
    districts = null;
  }

  public List<DistrictInfo> getDistricts() {
    return districts;
  }
}
