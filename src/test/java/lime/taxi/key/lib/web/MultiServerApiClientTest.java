/*
 * Checks that MultiServerApiClient falls over to the next URL when the first server cannot be
 * reached, against a TaxiServer started fresh for each test.
 */
package lime.taxi.key.lib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lime.taxi.stub.TaxiServer;

public class MultiServerApiClientTest {

    private TaxiServer server;

    @Before
    public void startServer() throws Exception {
        server = new TaxiServer();
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void reachesTheSecondServerWhenTheFirstIsDown() throws Exception {
        int closedPort;
        // The socket is bound to get a free port and closed again, so nothing listens there and
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MultiServerApiClient api = new MultiServerApiClient(new String[] { "http://127.0.0.1:" + closedPort, server.getUrl() });

        // The district list comes from the second server, which holds three districts.
        assertEquals(3, api.getDistricts().getDistrictList().size());
        // The token starts with the second server's URL and "/", showing which server answered.
        assertTrue(api.getAccessToken("1").startsWith(server.getUrl() + "/"));
    }
}
