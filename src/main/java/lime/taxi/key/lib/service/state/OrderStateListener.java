/*
 * Callback for a change of ApplicationState, given the state left and the state entered.
 */
package lime.taxi.key.lib.service.state;

public interface OrderStateListener {
    void onStateChanged(ApplicationState from, ApplicationState to);
}
