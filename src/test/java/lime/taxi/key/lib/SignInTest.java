/*
 * Walks a fresh install through the sign-in screens with HostRun and checks each screen by its
 * activity and content fragment. It checks the app's state through AppStateManager and Settings.
 * toPhoneStep picks the first district to reach the phone step. Each test then fills fields with
 * setText, presses OK, and reads any error from the latest dialog, which is closed afterwards. The
 * last test has the server speak another protocol version before launch.
 */
package lime.taxi.key.lib;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import lime.taxi.key.id88.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.FirstRunActivity;
import lime.taxi.key.lib.ngui.WrongApiVersionActivity;
import lime.taxi.key.lib.ngui.frmFromMap;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.ngui.frmRegister;
import lime.taxi.key.lib.ngui.frmRegisterPhone;
import lime.taxi.key.lib.ngui.frmRegisterPinCode;
import lime.taxi.key.lib.ngui.frmRegisterUserInfo;
import lime.taxi.key.lib.ngui.frmTop;
import lime.taxi.key.lib.service.OrderController;
import lime.taxi.key.lib.service.state.AppStateManager;
import lime.taxi.key.start.HostRun;

/** First run and sign-in: the district choice, phone, PIN and name, and the wrong protocol version. */
public class SignInTest extends AppTest {

    private static final String PHONE = "+79161234567";

    @Test
    public void pickADistrict() {
        run.launch(frmTop.class);
        ListView list = run.current().findViewById(R.id.listDistricts);
        // Position 1 of the list shows "Hillside"; choosing it stores the district whose index is
        // 2 and opens the phone step.
        assertEquals("Hillside", list.getAdapter().getItem(1));

        list.performItemClick(null, 1, 1);
        run.settle();

        assertScreen(frmRegister.class, frmRegisterPhone.class);
        assertEquals(state().loginState, state().getCurrentState());
        assertEquals(2, settings().getCurrentConfig().getDistrictInfo().getIdx());
    }

    @Test
    public void signInWithPhonePinAndName() {
        toPhoneStep();
        type(R.id.edPhone, PHONE);
        click(R.id.btnOK);
        assertScreen(frmRegister.class, frmRegisterPinCode.class);
        String pin = run.server.getPin(PHONE);

        // The wrong PIN is chosen to differ from the real one: "1111" when the server's PIN is
        // "0000", else "0000".
        type(R.id.edPinCode, pin.equals("0000") ? "1111" : "0000");
        click(R.id.btnOK);
        // The refusal comes as a dialog and the PIN step stays shown, so the right PIN can be
        // typed into the same field.
        assertEquals("Wrong PIN", dialogMessage());
        assertScreen(frmRegister.class, frmRegisterPinCode.class);

        type(R.id.edPinCode, pin);
        click(R.id.btnOK);
        assertScreen(frmRegister.class, frmRegisterUserInfo.class);
        type(R.id.edUserName, "Anna");
        click(R.id.btnOK);

        // After the name step the app leaves frmRegister for the order screen, keeping the phone
        // and the name set on the user profile.
        assertScreen(frmRedirect.class, frmFromMap.class);
        assertEquals(state().composing, state().getCurrentState());
        assertEquals(PHONE, settings().getUserInfo().getPhone());
        assertEquals("Anna", OrderController.getInstance().getUserPreferences(settings().getAuthRec()).getUserProfile().getUserName());
    }

    @Test
    public void emptyOrMalformedPhoneIsRefused() {
        toPhoneStep();
        // An empty field and a too-short number get the same message, and the login flow stays at
        // step 1 both times.
        for (String phone : new String[]{"", "+7 916 12"}) {
            type(R.id.edPhone, phone);
            click(R.id.btnOK);
            assertEquals(run.current().getString(R.string.frmregister_phone_incorrectphonenumber), dialogMessage());
            assertScreen(frmRegister.class, frmRegisterPhone.class);
            assertEquals(1, state().loginState.getLoginFlow().getStep());
        }
    }

    @Test
    public void serverRefusingTheProtocolVersionShowsTheWrongApiScreen() {
        // Answering with protocol version 3 makes the app stop at WrongApiVersionActivity instead
        // of the district choice.
        run.server.speakProtocol(3);
        run.launch(frmTop.class);

        assertEquals(WrongApiVersionActivity.class, run.current().getClass());
        assertEquals(state().stoppedState, state().getCurrentState());
    }

    private void toPhoneStep() {
        run.launch(frmTop.class);
        ((ListView) run.current().findViewById(R.id.listDistricts)).performItemClick(null, 0, 0);
        run.settle();
    }

    private void type(int id, String text) {
        ((EditText) run.current().findViewById(id)).setText(text);
    }

    private void click(int id) {
        run.current().findViewById(id).performClick();
        run.settle();
    }

    /** The message of the dialog on top, which is then closed. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read from android.R.id.message, the standard message view of the alert
        // dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private void assertScreen(Class<?> activity, Class<?> fragment) {
        assertEquals(activity, run.current().getClass());
        assertEquals(fragment, HostRun.contentFragment(run.current()).getClass());
    }

    private static AppStateManager state() {
        return OrderController.getInstance().getOrderState();
    }

    private static Settings settings() {
        return OrderController.getInstance().getSettings();
    }
}
