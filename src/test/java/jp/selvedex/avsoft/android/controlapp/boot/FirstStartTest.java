/*
 * Checks a first start with no saved state. The device served by AppHost is detected, the dialog
 * offers Download, and pressing it goes through the download screen to the control screen.
 */
package jp.selvedex.avsoft.android.controlapp.boot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.avsoft.android.controlapp.wrapperActivity._DownloadActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;

/** A first start finds the stand-in device and offers its HTML download. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartDetectsDeviceAndDownloads() throws Exception {
        host.start();
        host.launch();
        host.waitForDialog(20000);
        assertNotNull(AppHost.find(host.dialog().getWindow().getDecorView(), "Download"));
        host.click("Download");
        host.waitForScreen(_WebViewActivity.class, 30000);
        // The download screen has finished by the time the control screen is reached, so only the
        // opened history shows that it ran.
        assertTrue(host.opened.contains(_DownloadActivity.class));
    }
}
