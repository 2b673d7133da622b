package lime.taxi.key.lib;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lime.taxi.key.start.HostRun;

/**
 * A test of the app as it runs: a fresh install each time, with the taxi server's stand-in where
 * the app's setting points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected HostRun run;

    @Before
    public void startRun() throws Exception {
        run = new HostRun();
    }

    @After
    public void closeRun() {
        run.close();
    }
}
