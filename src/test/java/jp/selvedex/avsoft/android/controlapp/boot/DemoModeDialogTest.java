/*
 * Checks the Demo Mode button of the network-error dialog. With host.device stopped, pressing it
 * must reach a detect dialog with a Download button that names DEMO-AVR, and it must set
 * MemoryController.demoMode.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import stubs.AppHost;

/** "Demo mode" on the network-error dialog connects the XML's demo device and routes on. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeDialogTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void demoModeConnectsTheDemoDevice() throws Exception {
        host.start();
        host.device.stop();
        host.launch();
        host.waitForDialog(30000);
        host.click("Demo Mode");
        // The detect dialog is recognised by its Download button. Its text is then checked for the
        // demo device's model.
        host.waitFor("the detect dialog", 30000, () -> host.dialog() != null
                && AppHost.find(host.dialog().getWindow().getDecorView(), "Download") != null);
        assertTrue(host.screen(), host.screen().contains("DEMO-AVR"));
        assertTrue(MemoryController.getInstance().demoMode);
    }
}
