package jp.selvedex.avsoft.android.controlapp.download;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.avsoft.android.controlapp.common.Common;
import stubs.AppHost;

/** J1's base-XML download through the HTTP proxy, and the page's HttpGet (G15). */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {
    private final AppHost host = new AppHost();
    private final Semaphore baseXmlDone = new Semaphore(0);
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();

    public void baseXmlDone() { baseXmlDone.release(); }
    public void answer(String text) { answers.add(text); }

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
        assertEquals(DownloadController.eDownloadResult.DOWNLOAD_SUCCESS, dc.baseXmlResult);
        assertEquals(1, dc.baseXmlResultCode);
        assertEquals("http://update.example/smartphone_app/html/", dc.baseXmlInfo.getServer("Other").serverPath);
        assertEquals("avr", dc.baseXmlInfo.getDeviceCategory(0).htmlDirectoryName);
        assertTrue(dc.baseXmlText.contains("<DataVersion>1</DataVersion>"));
        assertTrue(host.server.requests.contains("/smartphone_app/common/controlapp/ControlApp_BasicInfo.xml"));

        dc.addGenericListener(this, getClass().getMethod("answer", String.class));
        dc.startGenericDownload("http://update.example/smartphone_app/html/HttpGet.txt");
        assertTrue(answers.poll(30, SECONDS).startsWith("Stand-in text"));
        dc.startGenericDownload("http://update.example/smartphone_app/html/Missing.txt");
        assertEquals("", answers.poll(30, SECONDS));
    }
}
