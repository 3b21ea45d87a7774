/*
 * Boot test of a start with saved state whose last-memory device is unreachable at first. The
 * network-error dialog appears, and Retry after the device restarts opens the control screen with
 * no screen in between.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.wrapperActivity._BootActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;

/**
 * A later start with stored base XML, installed HTML and a last-memory device. While that device
 * is away the network-error dialog shows; once it is back, Retry connects it directly (no search,
 * so no detect dialog) and the control screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LaterStartTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void laterStartConnectsTheStoredDevice() throws Exception {
        host.start();
        // The device is stopped before its details are saved, so the first direct connect at
        // launch fails.
        host.device.stop();
        StoredState.save(host.device);
        host.launch();
        host.waitForDialog(30000);
        assertTrue(host.screen(), host.screen().contains("Network Error"));
        // Restarting the device before pressing Retry lets the second connect attempt succeed.
        host.device.start();
        host.click("Retry");
        host.waitForScreen(_WebViewActivity.class, 30000);
        // Only boot and control screens: Retry reached the saved device without a detect dialog.
        assertEquals(List.of(_BootActivity.class, _WebViewActivity.class), host.opened);
    }
}
