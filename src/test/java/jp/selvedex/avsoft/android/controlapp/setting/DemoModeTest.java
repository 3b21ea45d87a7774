/*
 * Takes the app from the control screen to the settings, switches demo mode on with the host's
 * device stopped, then off with that device and a second AvDevice running. Demo on must select
 * DEMO-AVR for category 0 with status 0 and show it checked. Demo off must reconnect the host's
 * AVR-STANDIN device and, after searching again, also list the second device. tearDown stops the
 * second device before the host.
 */
package jp.selvedex.avsoft.android.controlapp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.communication.Communication;
import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectProductActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;
import stubs.AvDevice;

/** The settings radio turns demo mode on (the XML's demo device, no device needed) and off. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {
    private final AppHost host = new AppHost();
    /**
     * Its UDN is AppHost.UDN with one part replaced, so the search sees it as a distinct device
     * from the host's own.
     */
    private final AvDevice second = new AvDevice("AVR-SECOND", "Bedroom", AppHost.UDN.replace("44aa", "44bb"), 52324, 8103);

    @After
    public void tearDown() {
        second.stop();
        host.stop();
    }

    @Test
    public void radioTurnsDemoModeOnAndOff() throws Exception {
        host.start();
        Flows.toControl(host);
        Flows.toSettings(host);
        MemoryController mc = MemoryController.getInstance();

        host.device.stop(); // a demo connect opens no socket, so it succeeds with no device on
        host.click("On");
        // Waits for both the product screen on top and the Demo Receiver label in its view tree.
        host.waitFor("the demo device", 10000, () -> host.top() instanceof _SettingSelectProductActivity
                && AppHost.find(host.top().getWindow().getDecorView(), "Demo Receiver") != null);
        assertTrue(mc.demoMode);
        assertEquals("DEMO-AVR", mc.findCategoryStatus(0).selectedDevice.modelName);
        assertEquals(0, Communication.getInstance().getStatusCode(0));
        assertTrue(Flows.checked(host, "Demo Receiver"));
        host.click("Back");
        host.waitForScreen(_SettingActivity.class, 5000);
        // Two Backs return through the settings to the control screen, so the next toSettings
        // starts from the same place as the first.
        host.click("Back");
        host.waitForScreen(_WebViewActivity.class, 5000);

        host.device.start();
        // Started before Off, so the search that runs after leaving demo mode can find it.
        second.start();
        Flows.toSettings(host);
        host.click("Off");
        host.waitFor("the stand-in device", 20000, () -> host.top() instanceof _SettingSelectProductActivity
                && AppHost.find(host.top().getWindow().getDecorView(), "Living Room") != null);
        assertFalse(mc.demoMode);
        // Waits for status 0, because the reconnect to the real device finishes some time after
        // the radio click.
        host.waitFor("the connect", 20000, () -> Communication.getInstance().getStatusCode(0) == 0);
        assertEquals("AVR-STANDIN", mc.findCategoryStatus(0).selectedDevice.modelName);
        // the list is searched again, so it holds every device on the network
        host.waitFor("the other device", 20000, () -> AppHost.find(host.top().getWindow().getDecorView(), "Bedroom") != null);
    }
}
