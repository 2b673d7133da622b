/*
 * Drives the app's order flow as a state machine: it holds one instance of each state, each built
 * with a reference back to this manager, and starts in restoringState. Each public on* method
 * saves the current state, passes the event to it, and then reports the old and new states. States
 * switch the machine by calling changeState, which runs onLeave on the old state and onRefresh on
 * the new one. Reports go first to the default EventBus as a StatePair and then to each registered
 * listener. onOrderInfo and onTrackData report only a real change; the other event methods report
 * every time, so from and to can be the same state.
 */
package lime.taxi.key.lib.service.state;

import java.util.concurrent.CopyOnWriteArrayList;

import lime.taxi.key.lib.helpers.ErrorLogger;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;

public class AppStateManager {
  public final DistrictLoadState districtState = new DistrictLoadState(this);
  public final SignInState loginState = new SignInState(this);
  public final ComposingOrderState composing = new ComposingOrderState(this);
  public final SearchingAutoState searchingAutoState = new SearchingAutoState(this);
  public final AutoConfirmState autoConfirmState = new AutoConfirmState(this);
  public final AutoArrivingState autoArrivingState = new AutoArrivingState(this);
  public final AutoArrivedState autoArrivedState = new AutoArrivedState(this);
  public final TrackState trackState = new TrackState(this);
  public final TripStartedState tripStartedState = new TripStartedState(this);
  public final AskPaymentState askPaymentState = new AskPaymentState(this);
  public final TripFinishedState tripFinishedState = new TripFinishedState(this);
  public final OrderAcceptedState orderAcceptedState = new OrderAcceptedState(this);
  public final RestoringState restoringState = new RestoringState(this);
  public final CanceledState stoppedState = new CanceledState(this);

  /**
   * Field initializers run in declaration order, so restoringState already exists here; if this
   * line were moved above the state fields, currentState would start as null.
   */
  private ApplicationState currentState = restoringState;
  /**
   * CopyOnWriteArrayList lets notifyTransition walk a snapshot of the list while other threads add
   * listeners. The list keeps duplicates, so a listener added twice is called twice for each
   * transition.
   */
  private CopyOnWriteArrayList<OrderStateListener> listeners = new CopyOnWriteArrayList<>();

  ErrorLogger logger = ErrorLogger.getInstance();

  public void addListener(OrderStateListener listener) {
    listeners.add(listener);
  }

  /**
   * The EventBus post comes before the listener calls, and listeners are called in the order they
   * were added.
   */
  protected void notifyTransition(ApplicationState oldValue, ApplicationState currentState) {
    de.greenrobot.event.EventBus.getDefault().post(new StatePair(oldValue, currentState));
    for (OrderStateListener listener : listeners) {
      listener.onStateChanged(oldValue, currentState);
    }
  }

  /**
   * The orderInfo argument is not read. Only a new IdleState is posted, as a plain signal that
   * order data changed.
   */
  protected void notifyOrderUpdated(ParamRespOrderInfo orderInfo) {
    de.greenrobot.event.EventBus.getDefault().post(new IdleState());
  }

  public void onStart() {
    ApplicationState value = currentState;
    currentState.onStart();
    notifyTransition(value, currentState);
  }

  public void onStop() {
    ApplicationState value = currentState;
    currentState.onStop();
    notifyTransition(value, currentState);
  }

  public void onDistrictInfo(DistrictInfo newConfigParams) {
    ApplicationState oldValue = this.currentState;
    currentState.onDistrictChanged(newConfigParams);
    notifyTransition(oldValue, currentState);
  }

  public void onSignIn(String phone, String pin) {
    ApplicationState oldValue = this.currentState;
    currentState.onRegisterPin(phone, pin);
    notifyTransition(oldValue, currentState);
  }


  /**
   * Status polls that leave the state unchanged raise no events here, unlike onDistrictInfo or
   * onSignIn.
   */
  public void onOrderInfo(ParamRespOrderInfo orderData) {
    ApplicationState oldValue = this.currentState;
    currentState.onOrderStatusChanged(orderData);
    if (oldValue != currentState)
      notifyTransition(oldValue, currentState);
  }

  public void onTrackData(ParamRespTrackData orderTrackData) {
    ApplicationState oldValue = this.currentState;
    currentState.onTrackDataReceived(orderTrackData);
    if (oldValue != currentState)
      notifyTransition(oldValue, currentState);
  }

  public void onCreatingOrderSuccess(ParamRespOrderInfo paramRespOrderInfo) {
    ApplicationState oldValue = this.currentState;
    currentState.onCreatingOrderSuccess(paramRespOrderInfo);
    notifyTransition(oldValue, currentState);
  }

  public void onConfirmAuto() {
    ApplicationState value = currentState;
    currentState.onConfirmAuto();
    notifyTransition(value, currentState);
  }

  public void onNewOrder(boolean waitingOrder) {
    ApplicationState value = currentState;
    currentState.onNewOrder(waitingOrder);
    notifyTransition(value, currentState);
  }

  public void onOrderCanceledByUser() {
    ApplicationState value = currentState;
    currentState.onOrderCanceledByUser();
    notifyTransition(value, currentState);
  }

  public void onRestoreState() {
    ApplicationState value = currentState;
    currentState.onRestoreState();
    notifyTransition(value, currentState);
  }

  public void onPayByCash() {
    ApplicationState value = currentState;
    currentState.onPayByCash();
    notifyTransition(value, currentState);
  }

  public void onPayByCardSuccess() {
    ApplicationState value = currentState;
    currentState.onPayByCardSuccess();
    notifyTransition(value, currentState);
  }

  /**
   * A request for the state already current does nothing, so that state's onLeave and onRefresh do
   * not run again. onLeave runs before the swap and onRefresh after it, so onRefresh sees
   * getCurrentState() return its own state.
   */
  protected void changeState(ApplicationState stateTo) {
    if (stateTo != currentState) {
      logger.info("Transition from line state: " + currentState + " to: " + stateTo);
      currentState.onLeave();
      currentState = stateTo;
      currentState.onRefresh();
    }
  }

  public ApplicationState getCurrentState() {
    return currentState;
  }

  @Override
  public String toString() {
    return String.format("ApplicationManager currentState=(%s)", getCurrentState().toString());
  }

  /**
   * Pair of states posted on the EventBus for each reported transition; from and to are final.
   */
  public static class StatePair {
    public final ApplicationState from;
    public final ApplicationState to;

    public StatePair(ApplicationState oldValue, ApplicationState currentState) {
      this.from = oldValue;
      this.to = currentState;
    }
  }

  /**
   * Returns the current state's order data if that state extends OrderStateBase, which may be null
   * if its orderInfo was never set. Any other state gets a new empty ParamRespOrderInfo.
   */
  public ParamRespOrderInfo getOrderInfo() {
    ApplicationState currentState = getCurrentState();
    if (currentState instanceof OrderStateBase) {
      return ((OrderStateBase) currentState).getOrderInfo();
    } else {
      return new ParamRespOrderInfo();
    }
  }

  /**
   * Empty marker event posted by notifyOrderUpdated.
   */
  public static class IdleState {
    public IdleState() {
    }
  }
}
