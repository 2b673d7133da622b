package lime.taxi.key.start;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lime.taxi.key.lib.ngui.frmTop;

/**
 * The app's start on the host (see README): the stand-in server on this machine, frmTop launched
 * with the ClientApplication of the manifest, its delayed start let run; prints where the app
 * lands and writes that screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HostRun run = new HostRun();
        try {
            System.out.println("Taxi server stand-in at " + run.server.getUrl());
            run.launch(frmTop.class);
            Activity landed = run.current();
            Fragment fragment = HostRun.contentFragment(landed);
            System.out.println("Landed on activity " + landed.getClass().getName()
                    + (fragment != null ? ", fragment " + fragment.getClass().getName() : ""));
            File png = new File("target/start-screen.png");
            HostRun.writePng(landed, png);
            System.out.println("Screen written to " + png.getPath());
        } finally {
            run.close();
        }
    }
}
