/*
 * Turns on the test mode flag, goes through a first start that installs the HTML, then presses
 * Reset Settings in the menu and confirms. The app must return to the boot screen and delete the
 * installed HTML directory. The following start must behave as a first start: no device is
 * remembered and the download dialog for the product is offered again.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._BootActivity;
import stubs.AppHost;

/** With the test mode flag, Reset clears the settings and the installed HTML and starts again at boot. */
@RunWith(RobolectricTestRunner.class)
public class ResetAllTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
        // The flag is static and outlives this test, so it is set back to 0 for later tests in the
        // same JVM.
        Common.testModeFlag = 0;
    }

    @Test
    public void resetClearsEverythingAndReturnsToBoot() throws Exception {
        // Set before start and launch so the app sees the flag from its boot on.
        Common.testModeFlag = 1;
        host.start();
        Flows.toControl(host); // HTML installed, device connected and remembered
        // The basic package under the app's files directory; the control page is loaded from
        // HTML/basic, as ControlPageTest checks.
        File html = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HTML/basic");
        assertTrue(html.isDirectory());
        Flows.toSettings(host);
        host.click("Reset Settings");
        host.waitForDialog(5000);
        host.click("OK");

        host.waitForScreen(_BootActivity.class, 5000);
        // exists() is false only if the directory itself is gone, not just emptied.
        assertFalse(html.exists());
        // A first start again: no remembered device to connect, no HTML, so the download is offered.
        assertNotNull(host.screen(), AppHost.find(host.waitForDialog(20000).getWindow().getDecorView(),
                "The control screen for this product must be downloaded before use.\n\nAV Receiver\nAVR-STANDIN"));
    }
}
