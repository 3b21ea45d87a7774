/*
 * Walks the full download screen flow through AppHost: launch, the first dialog, then Download
 * opening _DownloadActivity. The app's HTTP is steered by the http.proxyPort system property. It
 * points first at a socket that accepts but never replies, then at the stopped AppHost server to
 * force an error, and last at the restarted server so the zips install. The final checks read the
 * installed files under the app's files directory, MemoryController's versions and notice path,
 * and the progress bar of the screen kept from the last opening.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.memory.MemoryController;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._DownloadActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._SettingActivity;
import jp.selvedex.avsoft.android.controlapp.wrapperActivity._WebViewActivity;
import stubs.AppHost;

/** The download screen fetches, installs and opens the control screen; Cancel and failures. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {
    private final AppHost host = new AppHost();
    /**
     * Closed again in tearDown, so a failure before the explicit close still releases the port;
     * closing an already closed socket has no effect.
     */
    private ServerSocket silent;

    @After
    public void tearDown() throws Exception {
        host.stop();
        if (silent != null) silent.close();
    }

    /**
     * Sets a JVM-wide system property, so every later connection the app opens in this test goes
     * to this port.
     */
    private static void proxyTo(int port) {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Test
    public void downloadsInstallsAndOpensControl() throws Exception {
        host.start();
        host.launch();
        host.waitForDialog(30000);

        // A server that never answers: the download runs until Cancel stops it.
        silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        proxyTo(silent.getLocalPort());
        host.click("Download");
        host.waitForScreen(_DownloadActivity.class, 10000);
        // Cancel is pressed only once zipStatus is DOWNLOAD_RUNNING, so it stops a transfer that
        // is live rather than one not yet begun.
        host.waitFor("zip download", 10000, () -> DownloadController.getInstance().zipStatus == DownloadController.eDownloadStatus.DOWNLOAD_RUNNING);
        host.click("Cancel");
        host.waitForScreen(_SettingActivity.class, 10000);
        host.waitFor("stopped", 10000, () -> DownloadController.getInstance().zipStatus == DownloadController.eDownloadStatus.DOWNLOAD_NOT_RUNNING);

        // Stand-in stopped: the failure offers re-download / cancel; Cancel goes to the settings.
        silent.close();
        proxyTo(host.server.port());
        host.server.stop();
        host.click("Back");
        host.waitForDialog(10000);
        host.click("Download");
        host.waitForScreen(_DownloadActivity.class, 10000);
        host.waitForDialog(30000);
        assertTrue(host.screen().contains("Download Error"));
        host.click("Cancel");
        host.waitForScreen(_SettingActivity.class, 10000);

        // Failure again, then the stand-in is back: Download Again installs and opens control.
        host.click("Back");
        host.waitForDialog(10000);
        host.click("Download");
        DownloadActivity screen = host.waitForScreen(_DownloadActivity.class, 10000);
        host.waitForDialog(30000);
        // The server restarts while the error dialog is showing, and the proxy is pointed at its
        // port again, so the Download Again retry is the first request that can succeed.
        host.server.start();
        proxyTo(host.server.port());
        host.click("Download Again");
        host.waitForScreen(_WebViewActivity.class, 30000);

        assertTrue(host.server.requests.contains("/smartphone_app/html/basic.zip"));
        assertTrue(host.server.requests.contains("/smartphone_app/html/avr.zip"));
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "HTML/basic/Index.html").isFile());
        assertTrue(new File(files, "HTML/avr/Home.html").isFile());
        MemoryController memory = MemoryController.getInstance();
        assertEquals(1, memory.htmlVersion);
        assertEquals(1, memory.findCategoryStatus(memory.selectedCategory).curVersion);
        assertEquals("basic/notice.txt", memory.noticePath);
        // The bar's maximum is above 100 and its progress equals it, so the screen reached the
        // very end of the work rather than stopping short.
        assertTrue(screen.progressBar.getMax() > 100);
        assertEquals(screen.progressBar.getMax(), screen.progressBar.getProgress());
    }
}
