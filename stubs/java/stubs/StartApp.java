// The start command's host: launches the app under Robolectric against the stand-ins and prints
// each screen it reaches (see README). Not a test.
package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().start();
        host.print = true;
        host.launch();
        long end = System.currentTimeMillis() + Long.getLong("seconds", 30) * 1000;
        while (System.currentTimeMillis() < end) {
            host.step();
            Thread.sleep(100);
        }
        host.stop();
    }
}
