package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.host.AppHost;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Starts the local stand-ins of the app's servers, starts the
 * app through the host as the launcher does, prints what the screen shows and saves its picture under
 * target/screenshots/. Kept out of the default test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Servers.start();
        AppHost host = AppHost.launch();
        System.out.println(host.describe());
        File picture = host.screenshot(new File("target/screenshots/start.png"));
        System.out.println("Picture: " + picture.getAbsolutePath());
    }
}
