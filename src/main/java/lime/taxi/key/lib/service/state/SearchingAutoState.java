/*
 * State shown while a car is being searched for. When the order data offers an alternative option,
 * the description changes to the speed-search text once, and a notification sound plays once. Both
 * flags are reset each time new order data is set.
 */
package lime.taxi.key.lib.service.state;

import android.content.Context;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;

public class SearchingAutoState extends OrderState {
  public SearchingAutoState(AppStateManager stateMachine) {
    super(stateMachine);
  }

  /**
   * Per-order flags: alterShown is set by markAlterShown, and soundPlayed is set the first time
   * onOrderRefreshed finds the alternative option to show.
   */
  private boolean alterShown = false;
  private boolean soundPlayed = false;

  @Override
  public void setOrderInfo(ParamRespOrderInfo orderInfo) {
    // super.setOrderInfo calls notifyMachine before the two flags are reset below.
    super.setOrderInfo(orderInfo);
    alterShown = false;
    soundPlayed = false;
  }

  @Override
  public String getDescription() {
    Context baseContext = ClientApplication.getAppContext();
    Resources resources = baseContext.getResources();
    if (needShowAlter()) {
      return resources.getString(R.string.state_searchingauto_descr_speed_search, orderInfo.getEstimCostInfo().getAlterOptionUserInfo());
    } else {
      return resources.getString(R.string.state_searchingauto_descr);
    }
  }

  /**
   * True only if the order asks to show the option, markAlterShown has not been called, and
   * alternative cost data exists. orderInfo must be non-null here.
   */
  public boolean needShowAlter() {
    return orderInfo.isNeedShowAlterOption() && !alterShown && orderInfo.getAlterEstimCostInfo() != null;
  }

  public void markAlterShown() {
    this.alterShown = true;
  }

  @Override
  protected void onOrderRefreshed() {
    super.onOrderRefreshed();
    // soundPlayed keeps repeated refreshes from playing the sound again and from calling
    // stopOrderService again for the same order.
    if (needShowAlter() && !soundPlayed) {
      soundPlayed = true;
      playAlertSound();
      getService().stopOrderService();
    }
  }

  /**
   * Any exception during playback is printed and not rethrown, so a failed sound does not break
   * onOrderRefreshed.
   */
  private void playAlertSound() {
    try {
      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      Ringtone r = RingtoneManager.getRingtone(ClientApplication.getAppContext(), notification);
      r.play();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
