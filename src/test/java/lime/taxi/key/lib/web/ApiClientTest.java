/*
 * Runs ApiClient against a TaxiServer started fresh for each test and stopped after it, covering
 * the PIN request, PIN sign-in and the card list.
 */
package lime.taxi.key.lib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lime.taxi.stub.TaxiServer;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqRequestPin;

public class ApiClientTest {

    private static final String PHONE = "+79161234567";

    private TaxiServer server;

    @Before
    public void startServer() throws Exception {
        server = new TaxiServer();
        // Port 0 lets the server take any free port; getUrl then gives its address.
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signsInWithThePinSentToThePhone() {
        ApiClient api = new ApiClient(server.getUrl());

        assertTrue(api.requestPin(new ParamReqRequestPin(PHONE, 1)).isSuccess());
        String pin = server.getPin(PHONE);
        assertNotNull(pin);
        // The wrong PIN always differs from the real one: "1111" when the real one is "0000", else
        // "0000".
        String wrongPin = pin.equals("0000") ? "1111" : "0000";

        // A wrong PIN is refused and the right one accepted; a phone that has just signed in has
        // no bound cards.
        assertFalse(api.registerPin(auth(wrongPin)).isSuccess());
        assertTrue(api.registerPin(auth(pin)).isSuccess());
        assertEquals(0, api.getCardBinds(auth(pin)).getCardBindList().size());
    }

    private static ParamReqAuthRec auth(String pin) {
        return new ParamReqAuthRec(PHONE, pin, 1, "device", "model", "35", "1.0");
    }
}
