/*
 * Boot test of a failed base-XML download, driven through AppHost. MemoryController.baseXmlVersion
 * shows whether any base XML was parsed. It is checked before and after the server comes back, and
 * the dialog buttons then lead into settings.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingSelectProductActivity;
import stubs.AppHost;

/**
 * With the update server away the base-XML error dialog shows; Retry downloads the base XML
 * again. With no device the network-error dialog follows; "select product" opens settings and the
 * product screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseXmlErrorDialogTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void retryDownloadsBaseXmlThenSelectProductOpensSettings() throws Exception {
        host.start();
        // Both the device and the update server are down before launch, so the download of the
        // base XML fails first and no search result can hide that dialog.
        host.device.stop();
        host.server.stop();
        host.launch();
        host.waitForDialog(30000);
        assertTrue(host.screen(), host.screen().contains("download the setting data"));
        // baseXmlVersion of -1 shows that nothing was parsed while the server was down.
        assertEquals(-1, MemoryController.getInstance().baseXmlVersion);

        host.server.start();
        // Sets http.proxyPort to the restarted server's port before Retry triggers the second
        // download.
        System.setProperty("http.proxyPort", String.valueOf(host.server.port()));
        host.click("Retry");
        // The network-error dialog is recognised by its Select Product button, because the device
        // is still stopped after the base XML arrives.
        host.waitFor("the network-error dialog", 30000, () -> host.dialog() != null
                && AppHost.find(host.dialog().getWindow().getDecorView(), "Select Product") != null);
        // The retried download was parsed: baseXmlVersion moved from -1 to 1.
        assertEquals(1, MemoryController.getInstance().baseXmlVersion);

        host.click("Select Product");
        host.waitForScreen(_SettingSelectProductActivity.class, 10000);
        // The product screen is waited for directly, and opened must also hold the settings screen
        // that leads to it.
        assertTrue(host.opened.contains(_SettingActivity.class));
    }
}
