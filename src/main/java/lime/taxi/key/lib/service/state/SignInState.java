/*
 * Registration step: after a district is chosen, it starts a RegistrationFlow that downloads that
 * district's config. When a PIN is entered at the right flow step, it saves the user and moves on
 * to composing an order.
 */
package lime.taxi.key.lib.service.state;

import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.service.task.RegistrationFlow;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

public class SignInState extends ApplicationState {
  public SignInState(AppStateManager stateMachine) {
    super(stateMachine);
  }

  RegistrationFlow loginFlow;

  public void selectDistrict(DistrictInfo newConfigParams) {
    ParamRespConfig config = getService().getSettings().getCurrentConfig();
    // A saved config for another district, where idx differs, is reset to NullConfig. A saved
    // config for the same district is kept.
    if (config != Settings.NullConfig && config.getDistrictInfo().getIdx() != newConfigParams.getIdx()) {
      getService().getSettings().setAndSaveCurrentConfig(Settings.NullConfig);
    }
    UserInfo userInfo = getService().getSettings().getUserInfo();
    // The flow starts with the saved phone, an empty PIN, the chosen district and the saved
    // profile. The saved user info is cleared only after notifyMachine, below.
    loginFlow = new RegistrationFlow(userInfo.getPhone(), "", newConfigParams, userInfo.getUserProfile());
    loginFlow.startConfigDownload();
    notifyMachine();
    getService().getSettings().setAndSaveUserInfo(Settings.NullUserInfo);
  }

  @Override
  public void onRegisterPin(String phonenumber, String pin) {
    RegistrationFlow loginFlow = getLoginFlow();
    // Any flow step other than 7 makes the PIN entry a silent no-op.
    if (loginFlow.getStep() != 7) return;

    getService().getAnalyticsReporter().reportRegistrationSuccess();
    UserInfo userInfo = new UserInfo(phonenumber, pin, null, 1, loginFlow.getProfile());
    getService().getSettings().setAndSaveUserInfo(userInfo);
    // The order is submitted with waitingOrder false, and then a sticky EmptyState is posted.
    stateMachine.composing.submitOrder(false);
    de.greenrobot.event.EventBus.getDefault().postSticky(new EmptyState());
  }

  /**
   * Marker event posted sticky after registration succeeds, so subscribers that register later
   * still receive it.
   */
  static public class EmptyState {
  }

  @Override
  public void onRefresh() {
    super.onRefresh();
    getService().getAnalyticsReporter().reportRegistrationBegin();
  }

  /**
   * The flow is created lazily with empty phone and PIN, a null district and a new ReadUserProfile
   * if selectDistrict has not set one.
   */
  public RegistrationFlow getLoginFlow() {
    return loginFlow != null ? loginFlow : (loginFlow = new RegistrationFlow("", "", null, new ReadUserProfile()));
  }
}
