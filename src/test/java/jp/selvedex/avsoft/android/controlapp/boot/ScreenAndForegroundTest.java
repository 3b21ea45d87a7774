/*
 * Checks the app status on the control screen as screen and visibility change. Screen-off and
 * screen-on broadcasts move MemoryController.appStatus to SLEEP and back to ACTIVE. A stop and
 * restart of the top screen moves it to BACKGROUND and back, and the return must fetch the base
 * XML again once its download date is old enough.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.selvedex.avsoft.android.controlapp.common.Common.eAppStatus;
import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;

/**
 * On the control screen, screen off disconnects and marks the app asleep, screen on restores
 * it; leaving the last screen puts the app in the background; when it shows again a day later,
 * the version-up check fetches the base XML.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenAndForegroundTest {
    /**
     * Request path of the base XML on the server; its presence in server.requests marks the
     * version-up check.
     */
    private static final String BASE_XML = "/smartphone_app/common/controlapp/ControlApp_BasicInfo.xml";
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void screenOffOnAndBackgroundForeground() throws Exception {
        host.start();
        StoredState.save(host.device);
        host.launch();
        host.waitForScreen(_WebViewActivity.class, 30000);
        MemoryController m = MemoryController.getInstance();
        Communication c = Communication.getInstance();
        // A status code of 0 for category 0 is taken as connected; screen-off must make it
        // non-zero.
        host.waitFor("the connection", 10000, () -> c.getStatusCode(0) == 0);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.waitFor("the disconnect", 10000, () -> c.getStatusCode(0) != 0);
        assertEquals(eAppStatus.APL_STATUS_SLEEP, m.appStatus);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // host.step lets the main looper run the screen-on handling before appStatus is read.
        host.step();
        assertEquals(eAppStatus.APL_STATUS_ACTIVE, m.appStatus);

        // The last ActivityController in the stack is the control screen shown on top.
        ActivityController<? extends Activity> control = host.stack.get(host.stack.size() - 1);
        control.pause().stop();
        assertEquals(eAppStatus.APL_STATUS_BACKGROUND, m.appStatus);
        // Moves the saved download date back by 25 hours (90,000,000 ms), so the age check on
        // return sees more than a day.
        m.baseXmlDownloadDate -= 25 * 3600 * 1000L; // a day goes by
        // Clears earlier requests so that only a fetch made after the restart can satisfy the wait
        // below.
        host.server.requests.clear();
        control.restart().resume();
        assertEquals(eAppStatus.APL_STATUS_ACTIVE, m.appStatus);
        host.waitFor("the version-up check", 10000, () -> host.server.requests.contains(BASE_XML));
    }
}
