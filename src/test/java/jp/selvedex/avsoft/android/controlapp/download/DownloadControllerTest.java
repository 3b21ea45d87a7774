/*
 * Exercises the DownloadController singleton and URLConnectionForDL over HTTP. The base XML and
 * the generic text come from the AppHost server, while bodies with no Content-Length come from a
 * JDK HttpServer on a free loopback port. Each listener is a public method of this test,
 * registered by reflection. Each hands its result to a Semaphore or a queue that the test waits on
 * for up to 30 seconds, so a missed callback fails the wait rather than hanging.
 */
package jp.selvedex.avsoft.android.controlapp.download;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import jp.selvedex.avsoft.android.controlapp.common.File.FileManager;
import stubs.AppHost;

/** The base-XML download through the HTTP proxy, the page's HttpGet, and bodies sent with no length. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
    private final AppHost host = new AppHost();
    /**
     * Starts with no permits, and each base-XML callback releases one, so each tryAcquire consumes
     * exactly one completion per start.
     */
    private final Semaphore baseXmlDone = new Semaphore(0);
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Holds the URLConnectionForDL that each end callback passes back, so save can read its
     * success flag once the transfer is over.
     */
    private final LinkedBlockingQueue<URLConnectionForDL> ended = new LinkedBlockingQueue<>();

    public void baseXmlDone() { baseXmlDone.release(); }
    public void answer(String text) { answers.add(text); }
    public void ended(URLConnectionForDL connection) { ended.add(connection); }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void downloadsAndParsesTheBaseXmlThenAnswersHttpGet() throws Exception {
        host.start();
        Common.getInstance().setWifiManager((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        DownloadController dc = DownloadController.getInstance();
        dc.addBaseXmlListener(this, getClass().getMethod("baseXmlDone"));
        dc.startBaseXmlDownload();
        assertTrue(baseXmlDone.tryAcquire(30, SECONDS));
        // The result, its code and the parsed info are read straight off the controller's public
        // fields once the listener has fired.
        assertEquals(DownloadController.eDownloadResult.DOWNLOAD_SUCCESS, dc.baseXmlResult);
        assertEquals(1, dc.baseXmlResultCode);
        assertEquals("http://update.example/smartphone_app/html/", dc.baseXmlInfo.getServer("Other").serverPath);
        assertEquals("avr", dc.baseXmlInfo.getDeviceCategory(0).htmlDirectoryName);
        assertTrue(dc.baseXmlText.contains("<DataVersion>1</DataVersion>"));
        // The server's request log proves the base XML was actually fetched over HTTP from this
        // path.
        assertTrue(host.server.requests.contains("/smartphone_app/common/controlapp/ControlApp_BasicInfo.xml"));

        dc.addGenericListener(this, getClass().getMethod("answer", String.class));
        dc.startGenericDownload("http://update.example/smartphone_app/html/HttpGet.txt");
        assertTrue(answers.poll(30, SECONDS).startsWith("Stand-in text"));
        // A path the server does not have still calls the generic listener, with an empty string,
        // so the queue gets an entry instead of timing out.
        dc.startGenericDownload("http://update.example/smartphone_app/html/Missing.txt");
        assertEquals("", answers.poll(30, SECONDS));

        // Right after a stop, the controller that getInstance gives serves the next start.
        dc.cancelAllDownloads();
        dc = DownloadController.getInstance();
        dc.addBaseXmlListener(this, getClass().getMethod("baseXmlDone"));
        // Reuses the same semaphore: the first permit was already consumed, so this wait succeeds
        // only on a fresh completion after the cancel.
        dc.startBaseXmlDownload();
        assertTrue(baseXmlDone.tryAcquire(30, SECONDS));
        assertEquals(DownloadController.eDownloadResult.DOWNLOAD_SUCCESS, dc.baseXmlResult);
    }

    @Test
    public void readsAndSavesWholeBodiesSentWithNoContentLength() throws Exception {
        host.start();
        Common.getInstance().setWifiManager((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        FileManager.getInstance().init(RuntimeEnvironment.getApplication());
        // 100000 bytes of ASCII digits, so the character count of the returned text equals the
        // byte count that was sent.
        byte[] body = "0123456789".repeat(10000).getBytes("UTF-8");
        // Port 0 asks the system for a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0); // no Content-Length: the body goes in chunks
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, 50000);
            out.flush();
            // For /cut the handler throws after the first 50000 bytes, so the response stops
            // halfway and the save must report failure.
            if (ex.getRequestURI().getPath().equals("/cut")) throw new IOException("connection lost");
            out.write(body, 50000, 50000);
            out.close();
        });
        chunked.start();
        String url = "http://127.0.0.1:" + chunked.getAddress().getPort();
        try {
            DownloadController dc = DownloadController.getInstance();
            dc.addGenericListener(this, getClass().getMethod("answer", String.class));
            dc.startGenericDownload(url + "/whole");
            // The generic download has no length to go by and must read until the stream ends to
            // return all 100000 characters.
            assertEquals(100000, answers.poll(30, SECONDS).length());

            assertTrue(save(url + "/whole", "whole").success);
            assertEquals(100000, FileManager.getInstance().getFile("whole", "DOWNLOAD").length());
            assertFalse(save(url + "/cut", "cut").success);
        } finally {
            // stop(0) closes the server without waiting for open exchanges, and runs in finally so
            // a failed assertion does not leave the port bound.
            chunked.stop(0);
        }
    }

    /**
     * Starts a save to the DOWNLOAD folder under the given name and blocks up to 30 seconds for
     * the end callback. If no callback arrives it returns null, and the caller's .success then
     * throws.
     */
    private URLConnectionForDL save(String url, String name) throws Exception {
        URLConnectionForDL save = new URLConnectionForDL();
        save.setCallback(this, getClass().getMethod("ended", URLConnectionForDL.class), URLConnectionForDL.CALLBACK_END);
        save.startSaveFile(url, name, "DOWNLOAD");
        return ended.poll(30, SECONDS);
    }
}
