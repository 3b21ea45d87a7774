// The start command's host: launches the app under Robolectric against the stand-ins and prints
// each screen it reaches (see README). -Dtap=A,B taps the buttons A, then B, as they show;
// -Dseconds=N is how long it runs. Not a test.
package stubs;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().start();
        host.print = true;
        host.launch();
        Deque<String> taps = new ArrayDeque<>();
        if (!System.getProperty("tap", "").isEmpty()) taps.addAll(Arrays.asList(System.getProperty("tap").split(",")));
        long end = System.currentTimeMillis() + Long.getLong("seconds", 30) * 1000;
        while (System.currentTimeMillis() < end) {
            host.step();
            android.view.View root = host.dialog() != null ? host.dialog().getWindow().getDecorView()
                    : host.top().getWindow().getDecorView();
            if (!taps.isEmpty() && AppHost.find(root, taps.peek()) != null) {
                System.out.println(">> tap " + taps.peek());
                host.click(taps.pop());
            }
            Thread.sleep(100);
        }
        host.stop();
    }
}
