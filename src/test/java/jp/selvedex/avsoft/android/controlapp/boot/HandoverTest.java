/*
 * Boot test of a device handed over through HandoverProvider. The row names host.device, the app
 * consumes the row, and with the HTML already installed it goes straight from boot to the control
 * screen.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._BootActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;
import stubs.HandoverProvider;

/**
 * Another app's provider names the stand-in device; the app takes it once (the row is
 * deleted), selects its category and connects it directly: with the HTML installed the control
 * screen opens with no detect dialog (a search would ask to Connect).
 */
@RunWith(RobolectricTestRunner.class)
public class HandoverTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void handedOverDeviceIsConnectedDirectly() throws Exception {
        host.start();
        // Installs the HTML and base XML but saves no last-memory device, so only the handed-over
        // row can name a device to connect.
        StoredState.save(null);
        Robolectric.setupContentProvider(HandoverProvider.class, HandoverProvider.AUTHORITY);
        // The row carries model, friendly name, host, TCP port and UDN, the same fields
        // StoredState uses to build a last-memory device.
        HandoverProvider.set(host.device.modelName, host.device.friendlyName, host.device.host, host.device.tcpPort, host.device.udn);
        host.launch();
        host.waitForScreen(_WebViewActivity.class, 30000);
        // Exactly boot and then the control screen: no download, settings or detect screen opened
        // in between.
        assertEquals(List.of(_BootActivity.class, _WebViewActivity.class), host.opened);
        // A null row shows the app deleted the entry after reading it, so a later start will not
        // take it again.
        assertNull(HandoverProvider.row);
        assertEquals("its category is selected and saved", 0, MemoryController.getInstance().savedCategory);
    }
}
